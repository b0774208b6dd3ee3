package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

/**
 * 문자열 데이터 복호화 모듈.
 */
public class StringDecoder {
    static final String decodedEmpty;
    static {
        decodedEmpty=decode("");
    }

    public static boolean isFlagSet(int flag) {
        return false;
    }
    public static String decode(String x) {
        char[] result = new char[x.length()];

        int mNum = D.j1I();
        for(int i = 0; i < x.length(); i++){
            char oldByte = x.charAt(i);
            char newByte = (char) (oldByte ^ mNum);
            // high byte is XORed with the key, low byte of the original char with a rotating byte of VV.I1I
            result[i] = (char)(((0xFF00 & newByte) | ((((oldByte & 0xFF) ^ (VV.I1I >> ((i * 8) % 32))) & 0xFF))));
        }

        return new String(result);
    }
}
