package com.ixderix.BukeddeTV;

import java.util.ArrayList;

/**
 * The fetched videos, shared between Splash and Home: titles and ids at the same index.
 */
public class ArraysData {
    public static ArrayList<String> titleVideosArr = new ArrayList<String>();
    public static ArrayList<String> idVideosArr = new ArrayList<String>();
}
