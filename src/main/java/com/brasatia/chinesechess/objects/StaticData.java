/*
 * Holds one shared key string, "file_name", as a public mutable static field.
 */
package com.brasatia.chinesechess.objects;

public class StaticData {

    public static String FILE_NAME = "file_name";
}
