/*
 * Runs the screen for writing a new moment, with a text field, a grid of photo slots and a publish
 * action in the top bar. The photo list starts as a single Uri.EMPTY placeholder, added in
 * onStart. Tapping a grid cell records its position and opens WidgetMenuPhoto with request 22.
 * That result's "cmd" starts either a gallery pick or a camera capture. Results with request codes
 * 1 and 3 then put the chosen Uri at the recorded position. Publishing shows a loading view and
 * calls the current user's newMoment. A DcoEvent NEW_MOMENT_DONE then arrives over EventBus and
 * closes the screen.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.NewMomentPhotoListAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.widget.LoadingView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewMomentFragment extends Fragment  {

    /**
     * Suffix for camera capture file names, which are the slot position followed by this, so slot
     * 2 becomes "2photo.jpg".
     */
    private static final String    PHOTO_NAME_BASE = "photo.jpg";
    private static ExtLog    elog            = new ExtLog(4,
                                                             ExtLog.TurnOn);

    /**
     * moments related member variables.
     */
    private TextView             mTopBarIssueView   = null;
    private EditText             mMomentTextView    = null;
    private GridView             mMomentPhotosView = null;
    private NewMomentPhotoListAdapter mMomentPhotosAdapter = null;

    /**
     * The same list object is handed to the adapter in onStart, so changing it here and then
     * calling notifyDataSetChanged updates the grid. It may hold a trailing Uri.EMPTY placeholder
     * cell.
     */
    private List<Uri>            mMomentPhotos     = new LinkedList<Uri>();

    /**
     * Grid position of the last tapped cell, -1 until a tap. It is used as the list index when a
     * request 1 or 3 result arrives, and in the capture file name.
     */
    private int                  mPhotoPosition     = -1;
    /**
     * Set when the menu returns cmd 5 and read again when the request 3 capture result arrives.
     */
    private File                 mCapturePhotoFile      = null;
    private LoadingView          mPhotoUpLoadingView = null;

    /**
     * public interfaces.
     * @return
     */
    public static NewMomentFragment newInstance() {
        NewMomentFragment f = new NewMomentFragment();
        return f;
    }

    /**
     * event bus callbacks
     * @param event
     */
    public void onEventMainThread(DpoEvent event) {
        switch (event.getEventType()) {

        default:
            elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
            break;
        }

    }

    /**
     * Delivered on the main thread only while registered between onStart and onStop.
     */
    public void onEventMainThread(DcoEvent event) {
        switch (event.getEventType()) {
            case NEW_MOMENT_DONE : {
                // Ends the spinner started by the publish click, then leaves the screen by popping
                // the back stack if it has an entry, otherwise by finishing the activity.
                mPhotoUpLoadingView.stopLoading();
                Toast.makeText(getActivity(), R.string.new_moment_completed, Toast.LENGTH_SHORT).show();
                FragmentManager fm = getActivity().getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().finish();
                }
                break;
            }
            default : {
                elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
                break;
            }
        }
    }

    /**
     * fragment life cycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_new_moment, container,
                                false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize top bar.
        View bar = this.getView().findViewById(R.id.fragment_actionbar);
        TextView vLeft = (TextView)bar.findViewById(R.id.bar_left);
        vLeft.setText(R.string.cancel);
        vLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });

        TextView vTitle = (TextView)bar.findViewById(R.id.bar_title);
        vTitle.setText(R.string.new_moment_title);

        mTopBarIssueView = (TextView)bar.findViewById(R.id.bar_right);
        mTopBarIssueView.setText(R.string.publish_comment_add);
        // Publish starts disabled and is turned on later by typing or by adding a photo.
        enableMomentIssue(false);
        // display user input text.

        mMomentTextView = (EditText) getView().findViewById(R.id.moment_edit_text);
        mMomentTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Disables only when the text is empty and no photo is selected.
                if (s.length() > 0 || 1 < mMomentPhotos.size()) {
                    // The size counts the placeholder, so a size of 1 means no photo yet. One real
                    // photo plus the placeholder gives 2, which enables publishing. Each call
                    // replaces the click listener.
                    enableMomentIssue(true);
                } else {
                    enableMomentIssue(false);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // display photo(gallary).
        mMomentPhotosView = (GridView) getView().findViewById(R.id.moment_photo_list);
        mMomentPhotosView.requestFocus();
        mMomentPhotosView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMomentPhotosAdapter != null) {
                    // Stored so the later activity result knows which slot to fill or replace.
                    mPhotoPosition = position;

                    Intent intent = new Intent(getActivity(), WidgetMenuPhoto.class);
                    // The "action" extra of 1 is added only when external storage is not mounted.
                    // The capture path below writes into the external cache directory.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        intent.putExtra("action", 1);
                    }
                    intent.putExtra("source", 1);
                    // Request code 22 is handled in onActivityResult, where "cmd" chooses gallery
                    // or camera.
                    startActivityForResult(intent, 22);
                    getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
                }
            }
        });
        // Anchored to the grid. It starts on publish and stops on NEW_MOMENT_DONE.
        mPhotoUpLoadingView = new LoadingView(getActivity(), mMomentPhotosView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so a cancelled pick leaves the list
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            elog.v("para requestCode = %d", requestCode);
            switch (requestCode) {
                case 1: {

                    Uri uri = null;
                    if (data != null) {
                        // from gallary.
                        uri = data.getData();

                        // Worked example: the list [EMPTY] with a tap on slot 0 and a picked uri
                        // A. The size 1 is not 9, so A is inserted at 0, giving [A, EMPTY], and
                        // the placeholder moves right. Once the list is [8 photos, EMPTY], filling
                        // the placeholder at index 8 replaces it instead. The list ends with 9
                        // photos and no placeholder. Tapping a real photo always replaces it in
                        // place. The break skips the grid refresh.
                        if (10 > mMomentPhotos.size())
                            if (mMomentPhotos.get(mPhotoPosition).equals(Uri.EMPTY)) {
                                if (9 != mMomentPhotos.size()) {
                                    mMomentPhotos.add(mPhotoPosition, uri);
                                } else {
                                    mMomentPhotos.set(mPhotoPosition, uri);
                                }
                            } else {
                                mMomentPhotos.set(mPhotoPosition, uri);
                            }
                        else {
                            break;
                        }

                        // The publish state is recomputed from the list size alone, without
                        // looking at the text field.
                        mMomentPhotosAdapter.notifyDataSetChanged();
                        if (1 < mMomentPhotos.size()) {
                            enableMomentIssue(true);
                        } else {
                            enableMomentIssue(false);
                        }
                    }
                    break;
                }

                case 3:{
                     // Same slot logic as case 1, but the Uri comes from the file set for the
                     // capture under cmd 5. It does not read the returned Intent, so a null data
                     // does not matter here.
                     if (10 > mMomentPhotos.size())
                            if (mMomentPhotos.get(mPhotoPosition).equals(Uri.EMPTY)) {
                                if (9 != mMomentPhotos.size()) {
                                    mMomentPhotos.add(mPhotoPosition, Uri.fromFile(mCapturePhotoFile));
                                } else {
                                    mMomentPhotos.set(mPhotoPosition, Uri.fromFile(mCapturePhotoFile));
                                }
                            } else {
                                mMomentPhotos.set(mPhotoPosition, Uri.fromFile(mCapturePhotoFile));
                            }
                        else {
                            break;
                        }

                        mMomentPhotosAdapter.notifyDataSetChanged();
                        if (1 < mMomentPhotos.size()) {
                            enableMomentIssue(true);
                        } else {
                            enableMomentIssue(false);
                        }
                    break;
                }
                // process source apply result.
                case 22 : {
                    // A cmd of 4 starts a gallery pick and 5 starts a camera capture. Any other
                    // value leaves everything unchanged.
                    int button = data.getIntExtra("cmd", 0);
                    if (button == 4) {
                        PhotoPicker.startPick(getActivity());
                    } else if (button == 5) {
                        File focusedPhotoCacheDir = getActivity().getExternalCacheDir();
                        // Naming the file by slot means that capturing again for the same slot
                        // reuses and overwrites one file.
                        mCapturePhotoFile = new File(focusedPhotoCacheDir,
                                                                  String.valueOf(mPhotoPosition)+PHOTO_NAME_BASE);
                        PhotoPicker.startCapture(getActivity(), Uri.fromFile(mCapturePhotoFile));
                    }
                    break;
                }

                case 30 : {
                    // Photo picked by gallery.
                    ArrayList<Uri> _result_uris = data.getParcelableArrayListExtra("photos");
                    if (_result_uris != null && _result_uris.size() != 0) {
                        elog.assertTrue(false, "assertion failed here ...");
                    }
                    break;
                }

                default : {
                    elog.w("received a unknown request code(%d)!", requestCode);
                    break;
                }

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so completion events reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this);

        // The adapter is created once per fragment instance. Because of that, the placeholder is
        // added only the first time and a later onStart does not add a second one. This step
        // relies on mMomentPhotosView having been set in onActivityCreated, which runs before
        // onStart.
        if (mMomentPhotosAdapter == null) {
            mMomentPhotos.add(Uri.EMPTY);
            mMomentPhotosAdapter = new NewMomentPhotoListAdapter(this, mMomentPhotos);
            mMomentPhotosView.setAdapter(mMomentPhotosAdapter);
        }
        mMomentPhotosAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * widget callbacks.
     */

    
     private void enableMomentIssue(boolean enalbe) {
        // Enabling turns the text white and attaches the publish listener. Disabling turns it gray
        // and removes the listener, so taps then do nothing.
        if (enalbe) {
            mTopBarIssueView.setTextColor(getResources().getColor(R.color.white));
            mTopBarIssueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String _text = mMomentTextView.getText().toString().trim();
                    List<Uri> _photos = mMomentPhotosAdapter.getSelectedPhotoList();
                    // Shows a toast only when both the trimmed text and the adapter's selected
                    // photo list are empty. Whitespace-only text therefore counts as empty.
                    if (_photos.size() <= 0 && _text.length() <= 0) {
                        Toast.makeText(getActivity(), getString(R.string.new_moment_content_null),
                                       Toast.LENGTH_SHORT).show();
                    } else {
                        mPhotoUpLoadingView.startLoading();
                        AppContext.getCurrentUser().newMoment(getActivity(), _text, _photos);
                        // After submitting, publish is disabled so it cannot be sent again until a
                        // text change or a photo result turns it back on.
                        enableMomentIssue(false);
                    }
                }
            });
        } else {
            mTopBarIssueView.setTextColor(getResources().getColor(R.color.light_gray));
            mTopBarIssueView.setOnClickListener(null);
        }
    }

     
}
