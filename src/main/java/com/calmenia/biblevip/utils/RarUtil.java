/*
 * Static helpers around the junrar library that list the entry names inside a RAR file and extract
 * a RAR, given as a path or a stream, into a directory. The extract methods can first create the
 * destination directory tree, then pass the work to Junrar.extract and return the files it
 * reports.
 */
package com.calmenia.biblevip.utils;

import com.github.junrar.Archive;
import com.github.junrar.Junrar;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @dest 解压
 */
public class RarUtil {

    /**
     * Reads the archive headers through a stream that try-with-resources closes, and returns the
     * entry names in header order.
     */
    public static List<String> getInRarNames(String path) throws IOException, RarException {
          try(InputStream inputStream = new FileInputStream(path)) {
            Archive archive = new Archive(inputStream);
            List<FileHeader> commpr = archive.getFileHeaders();
            List<String> names = new ArrayList<>();
            for (FileHeader head : commpr) {
                names.add(head.getFileNameString());
            }
            return names;
        }
    }

    public static List<File> unRar(String zipPath, String destPath) throws IOException, RarException {
        // Defaults to creating the destination directory when it is missing.
        return  unRar(zipPath,destPath,true);
    }

    public static List<File> unRar(String zipPath, String destPath
            , boolean createDest) throws IOException, RarException {
        if(createDest){
            File dest = new File(destPath);
            if(!dest.exists()){
                //创建目标
                dest.mkdirs();
            }
        }
        List<File> unRars = Junrar.extract(zipPath, destPath);
        return unRars;
    }

    /**
     * Same as the path variant, except that the archive is read from the given stream and the
     * destination is passed to Junrar as a File.
     */
    public static List<File> unRar(InputStream in, String destPath, boolean createDest) throws IOException, RarException {
        if(createDest){
            File dest = new File(destPath);
            if(!dest.exists()){
                //创建目标
                dest.mkdirs();
            }
        }
        return  Junrar.extract(in, new File(destPath));
    }

}
