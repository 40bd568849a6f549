package com.calnotro.framework.util.emulehash;

import java.io.File;

/**
 * Interface of MD4 for easy access to the MD4 implementation
 */
public interface IMD4 {
    /**
     * Each method returns the digest as a String; implementations may throw any Exception on
     * unreadable input.
     */
    public abstract String add( String s ) throws Exception;

    public abstract String addFile( String s ) throws Exception;

    public abstract String addFile( File file ) throws Exception;

    public abstract String addURL( String s ) throws Exception;
}
