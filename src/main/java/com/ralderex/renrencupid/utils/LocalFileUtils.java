/*
 * Saves and loads bitmaps as files in an image directory or the app cache directory, and reads raw
 * bytes or bitmaps from content URIs. Every name-based method appends ".jpg" when the name has no
 * extension after its first character, so callers can pass the same bare name to save and to load.
 * The image directory is resolved afresh on each call, preferring external storage and falling
 * back to internal storage. saveBitmap writes through a ".part" file that is renamed only after a
 * successful compress.
 */
package com.ralderex.renrencupid.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalFileUtils {

    /**
     * Location codes for getImageFile: LOC_FILE selects the image directory and LOC_CACHE the
     * cache directory. Any other value yields a null file, which callers check for.
     */
    public static final int  LOC_FILE = 1;
    public static final int  LOC_CACHE = 2;
    
    private static final String IMG_FORMAT = ".jpg";

    /**
     * Uses <external root>/<package name> when external storage is mounted. On first creation it
     * adds a ".nomedia" marker so media scanners skip these images. If the directory still does
     * not exist, because storage is unmounted or mkdirs failed, it returns the internal files
     * directory.
     */
    private static File  getImageFileDir(Context context){
      File dir = null;
      if (Environment.getExternalStorageState()
          .equals(Environment.MEDIA_MOUNTED)) {
          String root = Environment
                  .getExternalStorageDirectory().toString();
          
          dir = new File(root + "/" + context.getPackageName());
          
          if (!dir.exists()) {
              dir.mkdirs();
              File noMedia = new File(dir, ".nomedia");
              if (!noMedia.exists()){
                  try {
                    noMedia.createNewFile();
                  } catch (IOException e) {
                    e.printStackTrace();
                  }
              }
          }
          
      }
      if(dir==null || !dir.exists())
          dir = context.getFilesDir();
      return dir;
    }
    
    private static File  getImageFile(Context context,String fileName,int loc){
        File file = null;
        String fname = fileName;
        // An indexOf below 1 means no dot, or only a leading dot. So "abc" becomes "abc.jpg",
        // ".png" becomes ".png.jpg", and "a.png" stays as it is.
        if(fname.indexOf('.')<1){
          //如果没有后缀，自动加上.jpg
          fname+=IMG_FORMAT;
        }
        if(loc==LOC_FILE){
            file = new File(getImageFileDir(context),fname);
        }else if(loc==LOC_CACHE){
          file = new File(context.getCacheDir(),fname);
        }
        return file;
    }


    /**
     * Deletes files recursively but leaves folder and every subdirectory in place, so the tree
     * ends up holding no files.
     */
    private static void deleteDir(File folder) {
      if (folder.exists()) {
          String[] files = folder.list();
          for (int i = 0; i < files.length; i++) {
              File tmp = new File(folder, files[i]);
              if (tmp.isDirectory()) {
                  deleteDir(tmp);
              } else if (tmp.isFile()) {
                  tmp.delete();
              }
          }
      }
    }
    
    /**
     * When external storage is unavailable, the resolved directory is the internal files
     * directory, so the files there are the ones deleted.
     */
    public static void cleanImageDir(Context context){
         File dir = getImageFileDir(context);
         deleteDir(dir);
    }
    
    public static void saveBitmap(Context context, String fileName,Bitmap bmp) {
      saveBitmap(context,fileName,bmp,LOC_FILE);
    }
    
    /**
     * The format follows fileName's own extension, at quality 100. So "a.png" is written as PNG,
     * while "a" is written as JPEG into "a.jpg". When compress returns false, the partial file is
     * deleted and the target keeps its previous content; the caller is not told either way.
     */
    public static void saveBitmap(Context context, String fileName,Bitmap bmp,int loc) {
      
        File file = getImageFile(context,fileName,loc);
        if(file!=null){
          // 先写到 .part，写完再改名，读的一方不会读到写了一半的文件
          File part = new File(file.getPath() + ".part");
          boolean ok = false;
          FileOutputStream out = null;
          try {
              out = new FileOutputStream(part);
              // 针对PNG格式的位图，quality参数不起作用
              
              Bitmap.CompressFormat fmt = Bitmap.CompressFormat.JPEG;
              int idx = fileName.lastIndexOf('.');
              if(idx>0){
                 String ext = fileName.substring(idx+1);
                 ext = ext.toLowerCase();
                 if(ext.equals("png")){
                   fmt = Bitmap.CompressFormat.PNG;
                 }
              }
              
              ok = bmp.compress(fmt, 100, out);
          } catch (FileNotFoundException e) {
              e.printStackTrace();
          } finally {
              try {
                  if (out != null) {
                      out.close();
                  }
              } catch (Exception ex) {
              }
          }
          // Renaming only after the stream is closed means readers see either the old file or the
          // complete new one.
          if (ok) {
              part.renameTo(file);
          } else {
              part.delete();
          }
        }  
    }

    public static Bitmap getBitmap(Context context,String fileName){
      return getBitmap(context,fileName,1,LOC_FILE);
    }
    public static Bitmap getBitmap(Context context,String fileName,int inSampleSize){
        return getBitmap(context,fileName,inSampleSize,LOC_FILE);
    }
    /**
     * inSampleSize goes straight to the decoder, so 2 yields half the width and half the height.
     * Returns null when loc is unknown, the file is missing or it cannot be decoded.
     */
    public static Bitmap getBitmap(Context context,String fileName,int inSampleSize,int loc) {
        Bitmap result = null;
        
        File file = getImageFile(context,fileName,loc);
        
        if(file!=null && file.exists()){
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inSampleSize = inSampleSize;
          result = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
          
        }
        
        return result;
    }
    
    /**
     * Copies the whole stream into memory in 4 KB chunks and returns null if the URI cannot be
     * opened or reading throws.
     */
    public static byte[] getFileData(Context context,Uri uri){
        byte[] dd = null;
        InputStream ins = null;
        try {
        	   ContentResolver cr = context.getContentResolver();
            ins = cr.openInputStream(uri);
            byte[] b = new byte[1024*4];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while((len=ins.read(b))>0){
                bos.write(b,0,len);
            }
            dd = bos.toByteArray();
            ins.close();
            bos.close();
           
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException ex) {
                }
            }
        }
       return dd;
    }
    
    /**
     * Decodes directly from the stream with the given sample factor. The stream is closed whether
     * or not decoding succeeds, and null is returned on failure.
     */
    public static Bitmap  getImageBitmap(Context context,Uri uri,int inSampleSize){
          Bitmap bmp = null;
          InputStream ins = null;
          try {
              ContentResolver cr = context.getContentResolver();
              ins = cr.openInputStream(uri);
              BitmapFactory.Options opt = new BitmapFactory.Options();
              opt.inSampleSize = inSampleSize;
              bmp = BitmapFactory.decodeStream(ins,null,opt);
          } catch (Exception e) {
              e.printStackTrace();
          } finally {
              if (ins != null) {
                  try {
                      ins.close();
                  } catch (IOException ex) {
                  }
              }
          }
          return bmp;
    }

    /**
     * Applies the same naming rule as getImageFile with LOC_CACHE, but always decodes at full
     * size.
     */
    public static Bitmap getCacheBitmap(Context context,String fileName){
        Bitmap result = null;
        
        File dir = context.getCacheDir();
        String fname = fileName;
        if(fname.indexOf('.')<1){
          //如果没有后缀，自动加上.jpg
          fname+=IMG_FORMAT;
        }
        File file = new File(dir,fname);
        if(file!=null && file.exists()){
          result = BitmapFactory.decodeFile(file.getAbsolutePath());
            
        }
        
        return result;
    }
    
    public static void cacheImageFile(Context context,String fileName,byte[] data) {
        cacheImageFile(context, fileName, data,Bitmap.CompressFormat.JPEG);
    }
    
    /**
     * Decodes data first and writes nothing when it is not a decodable image, so undecodable bytes
     * never replace an existing cached file. The bitmap is re-encoded in fmt at quality 100
     * whatever the name's extension. The default overload therefore stores JPEG data even under a
     * ".png" name.
     */
    public static void cacheImageFile(Context context,String fileName,byte[] data,Bitmap.CompressFormat fmt) {
      
        File dir = context.getCacheDir();
        String fname = fileName;
        if(fname.indexOf('.')<1){
          //如果没有后缀，自动加上.jpg
          fname+=IMG_FORMAT;
        }
        File file = new File(dir,fname);
        FileOutputStream out = null;
        try {
            // 针对PNG格式的位图，quality参数不起作用
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                return;
            }
            out = new FileOutputStream(file);
            bitmap.compress(fmt, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
            }
        }
      
    }
}
