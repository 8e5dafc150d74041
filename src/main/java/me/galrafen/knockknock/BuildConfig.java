package me.galrafen.knockknock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
