/*
 * Provides static file helpers for theme packages: extracting a zip archive into a folder, copying
 * a stream into a new file, and deleting files or folder trees. unzip and copyStream report
 * success as a boolean instead of throwing, and leave existing target files untouched.
 * deleteRecursively walks the tree itself. forceDelete deletes a regular file directly and passes
 * anything else to an external rm -r process.
 */
package com.velvotia.android.launcher2.theme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ThemeFiles {
    /**
     * Returns false on the first exception and keeps any entries already written. Returns true
     * once every entry has been written, skipped or found to exist.
     */
    public static boolean unzip(File file, File dstPath) {
        ZipFile zipFile = null;
        InputStream isPlugin = null;
        FileOutputStream fos = null;
        try {
            if (!dstPath.exists())
                dstPath.mkdirs();
                // The trailing separator makes the prefix test exact, so a sibling folder such as
                // dst-other does not pass as being inside dst.
                String dstCanonical = dstPath.getCanonicalPath() + File.separator;
                zipFile = new ZipFile(file);
                Enumeration<?> e = zipFile.entries();
                
                while (e.hasMoreElements()) {
                    ZipEntry zipEntry = (ZipEntry) e.nextElement();
                    // Entries whose names contain .. resolve outside the target once
                    // canonicalized, and the check below drops them.
                    File files = new File(dstPath + "/" + zipEntry.getName());
                    // 跳过目标目录之外的条目
                    if (!files.getCanonicalPath().startsWith(dstCanonical)) {
                        continue;
                    }
                    // An existing file or folder is left as it is, so extracting over an earlier
                    // unzip does not overwrite content already there.
                    if (!files.exists()) {
                        if (zipEntry.isDirectory()) {
                            files.mkdirs();
                        } else {
                        	// Parent folders are created as needed, because an archive may list a
                        	// file before its directory entry, or without one.
                        	File parent = files.getParentFile();
                        	if(!parent.exists()) {
                        		parent.mkdirs();
                        	}
                            isPlugin = zipFile.getInputStream(zipEntry);
                            files.createNewFile();
                            fos = new FileOutputStream(files);
                            // Copies in 20480-byte chunks until read reports no more bytes.
                            byte[] bytes = new byte[20480];
                            int count;
                            while ((count = isPlugin.read(bytes)) > 0) {
                                fos.write(bytes, 0, count);
                                fos.flush();
                            }
                            // Streams are closed and set to null for each entry, so the finally
                            // block closes only what a failure left open.
                            isPlugin.close();
                            isPlugin = null;
                            fos.close();
                            fos = null;
                        }
                    }
                }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
        	if(isPlugin != null) {
        		try {
        			isPlugin.close();
        		} catch(Exception e) {
        			// Do nothing
        		}
        	}
        	if(fos != null) {
        		try {
        			fos.close();
        		} catch(Exception e) {
        			// Do nothing
        		}
        	}
        	if(zipFile != null) {
        		try {
        			zipFile.close();
        		} catch(Exception e) {
        			// Do nothing
        		}
        	}
        }
    }
    
    /**
     * Returns true without reading if the target already exists. The input stream is not closed
     * here, so the caller still owns it. On a failed copy the partial file is deleted and false is
     * returned.
     */
    public static boolean copyStream(InputStream isTotal, File copyFile) {
    	if (!copyFile.exists()) { 
		FileOutputStream fos = null;
    	try {
    		copyFile.createNewFile();
    	    fos = new FileOutputStream(copyFile);
			byte[] bytes = new byte[20480];
			int count;
			while ((count = isTotal.read(bytes)) > 0) {
				fos.write(bytes, 0, count);
			    fos.flush();
			}
		 } catch (Exception e) {
			 e.printStackTrace();
			 copyFile.delete();
			 return false;
		 } finally {
			 if(fos != null) {
				 try {
					 fos.close();
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
		 }
    	}
    	return true;
    }
    
    /*
     * 递归删除文件夹及文件
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // Children go before their folder, because delete fails on a non-empty directory.
        // listFiles returns null on an I/O error, and that case is skipped.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // The result of delete is ignored, so a failure anywhere in the tree is not reported.
        fileOrDirectory.delete();
    }
    
    /**
     * 删除单个文件或文件夹
     */
    public static boolean forceDelete(File file) {
    	// Only a regular file uses File.delete. A folder, and also a missing path, goes to rm -r.
    	if (file.isFile()) {
    		return file.delete();
    	} else { 
    		String filePath = file.getAbsolutePath();
			Process process = null;
			int exit = -100;
			try {
				process = Runtime.getRuntime().exec(
						new String[] { "rm", "-r", filePath });
				// Blocks until rm exits. Only exit status 0 counts as success, and any exception,
				// including an interrupt, gives false.
				exit = process.waitFor();
				return exit == 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
    	}
    	
    }
}
