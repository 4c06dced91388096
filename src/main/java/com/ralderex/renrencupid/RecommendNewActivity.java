/*
 * Collects the details of a new person to recommend and sends them in two requests. The screen's
 * choices are gathered in the JSON object recommReq. A photo flows through a menu, then pick or
 * capture, then crop, and its cached Uri is stored under 'ph'. Address, impression and gender are
 * added by the area picker, the text input and the gender buttons. On submit, doRecommendNew
 * checks the fields, uploads the photo through ResourceBiz, then sends a copy of recommReq with
 * the uploaded image id to FriendBiz. onVnetCallback shows the outcome of that send.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.ImageUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐新朋友
 */
public class RecommendNewActivity extends Activity {
	private View vLoading;
    private ImageView imgPhoto;
    private EditText txtNickName;
    private View btnMale;
    private View btnFemale;
    private TextView tvCurrentAddress, tvImpressionText;
    private ImageView menuMain;

    /**
     * Bounds passed to ImageUtils.getSuitableBitmap when the cropped photo is loaded for display.
     */
    private int PHOTO_WIDTH = 320;
    private int PHOTO_HEIGHT = 320;

    /**
     * 'pn' (phone) and 'gd' (gender) are set at start. Screen choices add 'ph' (cropped photo
     * Uri), 'rs' (address value) and 'fi' (impression). Submit adds 'id' (uid) and 'nn'
     * (nickname). 'ph' keeps the local Uri; the uploaded image id goes only into a copy.
     */
    private JSONObject recommReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_new);

		initializeActionBar();
		initialize();
	}
	
    private void initializeActionBar() {
		TextView tvBackward = (TextView) findViewById(R.id.action_backward);
		tvBackward.setText(R.string.back);
		tvBackward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecommendNewActivity.this.finish();
			}
		});
		
		TextView tvForward = (TextView) findViewById(R.id.action_forward);
		tvForward.setText(R.string.complete);
		tvForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doRecommendNew();
			}
		});
	}
	
    /**
     * 初始化控件
     */
    private void initialize() {
        try {
            // 读取推荐请求
            Intent intent = this.getIntent();
            // Built fresh on each onCreate, so choices made in an earlier instance are not kept.
            recommReq = new JSONObject();
            recommReq.put("pn", intent.getStringExtra("phone"));
            // Gender starts at 1, so 'gd' is never missing; the later selectGender(1) brings the
            // buttons in line with it.
            recommReq.put("gd", 1); // 性别默认为男性

            // 照片
            imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showMenuPhoto();
                }
            });

            // 性别
            btnMale = findViewById(R.id.btnMale);
            btnMale.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectGender(1);
                }
            });

            btnFemale = findViewById(R.id.btnFemale);
            btnFemale.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectGender(2);
                }
            });

            // 标题
            TextView tvTitle = (TextView) findViewById(R.id.action_title);
            tvTitle.setText(getResources().getString(R.string.recommend_title));

            // 地址
            tvCurrentAddress = (TextView) findViewById(R.id.tvCurrentAddress);
            tvCurrentAddress.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String title = getResources().getString(R.string.current_residential_address);
                    showWheelAreaSelect(title);
                }
            });

            // 昵称
            txtNickName = (EditText) findViewById(R.id.txtNickName);
            // The nickname is prefilled from the 'nn' extra, but the field is read again at
            // submit.
            txtNickName.setText(intent.getStringExtra("nn"));

            // 印象
            View tvImpression = findViewById(R.id.tvImpression);
            tvImpression.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showTextInput();
                }
            });

            tvImpressionText = (TextView) findViewById(R.id.tvImpressionText);

            // 进度
            vLoading = findViewById(R.id.layLoading);

            // 功能按钮
            menuMain = (ImageView) findViewById(R.id.menuMain);
            menuMain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    goMainWindow();
                }
            });

            // 界面样式
            AppUser user = AppContext.getCurrentUser();
            int gender = user.getGender();
            // Only a current user with gender 1 changes the header color and menu icon; any other
            // value keeps the layout's defaults.
            if (1 == gender) {
                findViewById(R.id.panHeader).setBackgroundResource(R.color.color_male);
                menuMain.setImageResource(R.drawable.main_male);
            }

            // 默认选择男生
            selectGender(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 切换到主界面
     */
    private void goMainWindow() {
        Intent intent = new Intent(RecommendNewActivity.this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    /**
     * 当前居住地址界面.
     * @param title 标题.
     */
    private void showWheelAreaSelect(String title) {
        Intent intent = new Intent(RecommendNewActivity.this, WidgetWheelArea.class);
        intent.putExtra("title", title);
        // Code 11 returns a display text and a value, which onActivityResult reads.
        startActivityForResult(intent, 11);
    }

    /**
     * 文本输入界面.
     */
    private void showTextInput() {
        String title = getResources().getString(R.string.impression_friend);

        Intent intent = new Intent(RecommendNewActivity.this, TextInputActivity.class);
        intent.putExtra("title", title);
        // Code 14 returns the impression text, which onActivityResult stores under 'fi'.
        startActivityForResult(intent, 14);
    }

    /**
     * 选择性别
     */
    private void selectGender(int gender) {
        try {
            // Both buttons are set from the same value: 1 selects only male, 2 only female, and
            // any other value selects neither.
            recommReq.put("gd", gender);
            btnMale.setSelected(1 == gender);
            btnFemale.setSelected(2 == gender);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示选择照片菜单 
     */
    private void showMenuPhoto() {
        Intent intent = new Intent(this, WidgetMenuPhoto.class);
        // Code 22 returns a 'cmd' extra that onActivityResult turns into picking (4) or capturing
        // (5) a photo.
        startActivityForResult(intent, 22);
        overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
    }

    /**
     * 显示推荐成功提示
     */
    private void showSuccessText() {
        String msg = getResources().getString(R.string.msg_recommend_success);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    } 

    /**
     * 显示推荐成功对话框
     */
    private void showSuccessDialog(String msg) {
        // Shows the reply's tip text; the screen moves to the main window only after the user taps
        // the button.
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.msg_recommend_success)
        .setMessage(msg)
        .setPositiveButton(R.string.msg_know, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int btnIndex) {
                goMainWindow();
            }
        })
        .show();
    }
    
    /**
     * 子界面返回通知
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        try {
            // Code 1 passes a picked image Uri to PhotoPicker.startZoom, and code 3 passes the
            // cached capture Uri. Code 2 then reads the cropped file.
            if (requestCode == 1) {
                // 图片选择
                if (data != null) {
                    Uri imgUri = data.getData();
                    PhotoPicker.startZoom(this, imgUri);
                }
            } else if (requestCode == 3) {
                // 拍照
                if (RESULT_OK == resultCode) {
                    Uri imgUri = PhotoPicker.getCachePhotoUri(this);
                    PhotoPicker.startZoom(this, imgUri);
                }
            } else if (requestCode == 2) {
                // 截取
                if (RESULT_OK == resultCode && data != null) {
                    // 读取文件并缩放到指定大小
                    Uri imgUri = PhotoPicker.getCacheRectPhotoUri(this);
                    // Loaded with the 320 by 320 bounds only for display; doRecommendNew uploads
                    // the cached file behind imgUri, not this bitmap.
                    Bitmap bmp = ImageUtils.getSuitableBitmap(this, imgUri, PHOTO_WIDTH, PHOTO_HEIGHT);

                    // 显示
                    imgPhoto.setImageBitmap(bmp);

                    // 保存
                    recommReq.put("ph", imgUri);
                }
            } else if (requestCode == 22) {
                // 选项菜单
                int cmd = data.getIntExtra("cmd", 0);
                if (4 == cmd) {
                    // 图片选择
                    PhotoPicker.startPick(this);
                } else if (5 == cmd) {
                    // 拍照
                    PhotoPicker.startCapture(this);
                }
            } else if (requestCode == 11) {
                String text = data.getStringExtra("text");
                String value = data.getStringExtra("value");

                // The label shows the display text, while the separate value is what goes into
                // 'rs'.
                recommReq.put("rs", value);
                tvCurrentAddress.setText(text);
            } else if (requestCode == 14) {
                // 印象
                String text = data.getStringExtra("text");
                // Stored as returned; doRecommendNew rejects it only when it is null or exactly
                // empty.
                recommReq.put("fi", text);
                tvImpressionText.setText(text);
            }

            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void readRecomendNewInfo() throws JSONException {
        AppUser user = AppContext.getCurrentUser();
        recommReq.put("id", user.getUid());
        // Read at submit time, so edits made after the screen opened are sent.
        recommReq.put("nn", txtNickName.getText());
    }

    /**
     * 处理回归对象
     */
    private OnVNetCallbackListener onVnetCallback = new OnVNetCallbackListener() {
        
        // Shared by both callbacks; it stays null when reading, decompressing or parsing fails,
        // and OnUpdateView treats null as failure.
        private JSONObject json;
        
        public void OnGetResponse(HttpEntity entity) {
            try {
                byte[] bytes = EntityUtils.toByteArray(entity);
                String decryptContent = GZipUtils.decompress(bytes);
                json = new JSONObject(decryptContent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void OnUpdateView(boolean result, View target) {
            try {
                // Success needs an 'rc' of 0. A 'tip' then chooses the dialog, which waits for the
                // user; without one, a toast shows and the screen returns straight to the main
                // window.
                if (json != null && json.getInt("rc") == 0) {
                    if (!json.isNull("tip")) {
                        showSuccessDialog(json.getString("tip"));
                    } else {
                        showSuccessText();
                        goMainWindow();
                    }
                } else {
                    String msg = getResources().getString(R.string.msg_recommend_fail);
                    Toast.makeText(RecommendNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * 点击推荐
     */
    private void doRecommendNew() {
        try {
            // 检查照片
            String name = txtNickName.getText().toString();
            if (recommReq.isNull("ph")) {
                String msg = getResources().getString(R.string.code_photo_empty);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (name == null || "".equals(name.trim())) {
                String msg = getResources().getString(R.string.code_name_empty);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (recommReq.isNull("rs") || "".equals(recommReq.getString("rs"))) {
                String msg = getResources().getString(R.string.code_address_empty);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (recommReq.isNull("fi") || "".equals(recommReq.getString("fi"))) {
                String msg = getResources().getString(R.string.code_recommend_empty);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {

                // 读取数据
                readRecomendNewInfo();

                // 上传
                ResourceBiz resourceBiz = new ResourceBiz(this, new OnVNetCallbackListener() {
                    private JSONObject json;

                    public void OnGetResponse(HttpEntity entity) {
                        try {
                            String jsonString = EntityUtils.toString(entity);
                            JSONObject json = new JSONObject(jsonString);
                            // The local json shadows the listener field, so the field is set
                            // through this to let OnUpdateView read it.
                            this.json = json;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    public void OnUpdateView(boolean result, View target) {
                        try {
                            // The spinner stops before the result is checked, so it ends on both
                            // success and failure.
                            endLoading();

                            if (json != null && json.getInt("rc") == 0) {
                                // Copying through the string form leaves recommReq untouched, so
                                // its 'ph' still holds the local Uri if the user submits again. In
                                // the copy, 'ph' becomes the uploaded image id.
                                JSONObject req = new JSONObject(recommReq.toString());
                                req.put("ph", json.get("id"));

                                // onVnetCallback handles the reply to this second request.
                                FriendBiz friendBiz = new FriendBiz(RecommendNewActivity.this, onVnetCallback);
                                friendBiz.doRecommendNew(req);
                            } else {
                                String msg = getResources().getString(R.string.msg_recommend_fail);
                                Toast.makeText(RecommendNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // 'ph' holds a Uri object here, so its string form is parsed back into a Uri for
                // the upload.
                Uri imgUri = Uri.parse(recommReq.get("ph").toString());
                resourceBiz.uploadImage(imgUri);

                // Started after the upload call; OnUpdateView stops it through endLoading.
                startLoading();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startLoading() {
        vLoading.setVisibility(View.VISIBLE);
        View img = vLoading.findViewById(R.id.imgLoading);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // One turn every 800 ms, repeating until endLoading cancels it.
        anim.setDuration(800);
        anim.setRepeatCount(Animation.INFINITE);
        img.startAnimation(anim);
    }
    
    private void endLoading() {
        vLoading.setVisibility(View.GONE);
        View img = vLoading.findViewById(R.id.imgLoading);

        // getAnimation returns null if no animation was started, and then the cancel is skipped.
        if (img.getAnimation() != null) {
            img.getAnimation().cancel();
        }
    }
}
