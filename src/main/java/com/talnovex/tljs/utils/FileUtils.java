/*
 * Computes a file's MD5 as lowercase hex, reading the file in 8 KB blocks so memory use does not
 * grow with file size. A missing file, a read error or an unavailable algorithm makes it return an
 * empty string.
 */
package com.talnovex.tljs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    public static String getMD5(String filePath){
        try {
            byte[] b = new byte[8192];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream input = new FileInputStream(new File(filePath));
            int i;
            // read returns -1 at end of file, and only the i bytes actually read are fed to the
            // digest.
            while((i = input.read(b))!=-1){
                digest.update(b,0,i);
            }
            input.close();
            // Padded to 32 characters, since BigInteger drops leading zeros.
            return String.format("%032x", new BigInteger(1,digest.digest()));
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
