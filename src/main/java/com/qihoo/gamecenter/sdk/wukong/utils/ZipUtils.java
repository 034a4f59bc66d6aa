/*
 * Keeps a local folder of PNG resources in step with a zip archive at a URL. updateZipResource
 * compares the MD5 of the URL with the hash saved after the last install. If the hashes differ or
 * the folder is gone, it downloads the archive on a new thread, unzips it into a staging folder
 * and deletes the archive. It then posts installZip to the calling thread's Handler, which swaps
 * the staging folder in for the PNG folder and saves the new hash. unzip skips entries whose paths
 * would resolve outside the staging folder.
 */
package com.qihoo.gamecenter.sdk.wukong.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.Downloader;
import com.qihoo.gamecenter.sdk.common.utils.Md5Utils;
import com.qihoo.gamecenter.sdk.common.utils.SharedPrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Staging folder under the app files directory; unzip fills it before installZip moves it into
     * place.
     */
    private static String downloadDirName = "zip_download";
    
    private static String pngDirName = "zip_png";
    
    /**
     * Preference key that holds the MD5 of the last installed archive URL, not the URL itself.
     */
    private static String downloadUrlKey = "zip_download_url";
    
    private static String logTag = "ZipUtils";
    
    /**
     * Returns an empty string for a null context.
     */
    public static String getPngDir(Context ctx){
        if(ctx == null)
            return "";
        
        return ctx.getFilesDir().getAbsolutePath() + File.separator + pngDirName;
    }
    
    /**
     * 下载并解压资源包
     * @param url 资源包地址
     */
    public static void updateZipResource(Context context, final String url){
        String downloadurl = SharedPrefUtils.getString(context, downloadUrlKey);
       
        String pngDir = getPngDir(context);
        
        if(!TextUtils.isEmpty(url)){
            
            String key = Md5Utils.md5(url);
            // Work is skipped only when the stored hash matches this URL's hash and the PNG folder
            // still exists, so a deleted folder triggers a new download of the same URL.
            if(!TextUtils.isEmpty(downloadurl) && downloadurl.equals(key) && new File(pngDir).exists())
                return;
            
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one; installZip later runs on that thread.
            final Handler handler = new Handler();
            
            final Context context_F = context;
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String downFileName = downloadZip(context_F, url);
                    // The downloaded file existing on disk is the only success test, because the
                    // Downloader call returns nothing that is checked.
                    if(!TextUtils.isEmpty(downFileName) && new File(downFileName).exists()){
                        
                        try {
                            unzip(downFileName, getUnzipDir(context_F));
        
                            File file = new File(downFileName);
                            if(file.exists())
                                file.delete();
                            
                        } catch (Exception e) {
                            // A failed unzip returns before installZip is posted, so the current
                            // PNG folder and saved hash stay as they were.
                            e.printStackTrace();
                            return;
                        }
                        
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(!TextUtils.isEmpty(getUnzipDir(context_F))){
                                    installZip(context_F, getUnzipDir(context_F), getPngDir(context_F), url);
                                }
                            }
                        });
                            
                    }
                }});
            thread.start();

        }
        
        
    }
    
    /** 
     * 删除目录（文件夹）以及目录下的文件 
     * @param   dir 将要删除的文件目录 
     */ 
    public static void deleteRecursively(File dir) 
    { 
        // Files are deleted directly, subfolders recursively, then dir itself. A plain file passed
        // in is simply deleted, and failed deletes are ignored.
        if(dir == null || !dir.exists())
            return;
        
        if (dir.isDirectory()) 
        { 
            File[] children = dir.listFiles(); 
            if (children != null && children.length > 0) 
            { 
                for (int i=0; i<children.length; i++) 
                { 
                    if(!children[i].isDirectory())
                        children[i].delete();
                    else
                        deleteRecursively(children[i]); 
                } 
            }
        } 
        dir.delete(); 
    } 
    
    /**
     * 解压zip
     * @param zipFileString    zip文件，包括路径
     * @param outPathString    解压到的目录
     */
    public static void unzip(String zipFileString, String outPathString) throws IOException
    {
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try
        {
            inZip = new ZipInputStream(new FileInputStream(zipFileString));
            
            File outfile = new File(outPathString);
            if(!outfile.exists()){
                outfile.mkdir();
            }
            
            ZipEntry zipEntry;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null)
            {
                szName = zipEntry.getName();
                // Entries containing "../" are skipped outright. isInsideDir catches any other
                // name that resolves outside the target, such as an absolute path.
                if(szName.contains("../"))
                    continue;
                
                if (zipEntry.isDirectory())
                {
                    // 去掉末尾的分隔符
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    if (!isInsideDir(outfile, folder))
                        continue;
                    folder.mkdirs();
                }
                else
                {
                    File file = new File(outPathString + File.separator + szName);
                    if (!isInsideDir(outfile, file))
                        continue;
                    // createNewFile does not make parent folders, so a file entry needs its folder
                    // to exist already, for example from an earlier directory entry.
                    file.createNewFile();
                    out = new FileOutputStream(file); 

                    int len; 
                    byte[] buffer = new byte[1024]; 
                    // read returns -1 at the end of the current entry rather than the archive, so
                    // each loop copies exactly one entry.
                    while ((len = inZip.read(buffer)) != -1) 
                    { 
                        out.write(buffer, 0, len); 
                        out.flush(); 
                    } 
                    out.close(); 
                } 
            } 
            inZip.close(); 
        } 
        catch (Exception e) 
        { 
            e.printStackTrace(); 
            // The caller keeps the installed resources when the archive cannot be read whole.
            throw e;
        }finally{
            if(inZip != null){
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } 
            }
        }
    } 
    
    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The separator is
     * added so that a sibling such as "/files/zip_download2/a" is not taken as inside
     * "/files/zip_download". The base folder itself counts as inside.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
    
    /**
     * Deletes the old PNG folder first so the rename has a free target, then moves the staging
     * folder into place. It then saves the MD5 of url so that a later updateZipResource call with
     * the same URL is skipped.
     */
    private static void installZip(Context ctx, String unzipdir, String pnglocaldir, String url){
        if(ctx == null || TextUtils.isEmpty(unzipdir) || TextUtils.isEmpty(pnglocaldir)){
            return;
        }
        
        WukongLog.debug(logTag, "loacl path = " + pnglocaldir);
        
        File localdir = new File(pnglocaldir);
        deleteRecursively(localdir);
        
        File srcF = new File(unzipdir);
        
        boolean flag = srcF.renameTo(new File(pnglocaldir));
        WukongLog.debug(logTag, "srcF.renameTo = " + flag);
        
        // 成功下载解压，记录zip url
        SharedPrefUtils.putString(ctx, downloadUrlKey, Md5Utils.md5(url));
        
    }
    
    private static String getUnzipDir(Context ctx){
        if(ctx == null)
            return "";
        
        return ctx.getFilesDir().getAbsolutePath() + File.separator + downloadDirName;
        
    }
    
    private static String downloadZip(Context ctx, String url){
        if(ctx == null || TextUtils.isEmpty(url))
            return null;
        
        String fileName = UUID.randomUUID().toString() + ".zip";
        // The staging path and the file name are joined with no separator, so the archive lands
        // beside the staging folder as "zip_download<uuid>.zip" in the files directory, not inside
        // the folder that installZip renames.
        String downFileName = getUnzipDir(ctx) + fileName;
        
        File tmpDir =  new File(downFileName);
        if(tmpDir.exists())
            tmpDir.delete();
        
        Downloader.getInstance(ctx).download(url, downFileName);
        
        return downFileName;
    }
    
}
