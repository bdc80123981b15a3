/*
 * Declares a static unRar taking a source file and a destination path, plus a private helper that
 * creates a path's directory tree when it does not exist yet.
 */
package com.calmenia.biblevip.utils;

import java.io.File;

public class  MyRarUtils {
    public static void unRar(File sourceRar, String destPath) throws Exception {
    }


    /**
     * 判断目录是否存在，不存在则创建
     */
    private static void isMakeDir(String path){
        // An existing path is left as it is, and a false result from mkdirs is not reported.
        File   file=new File(path);
        if(!file.exists()){
            boolean mk = file.mkdirs();
            if(mk){
                System.out.println("创建压缩目录成功");
            }
        }
    }
}
