package com.renrevex.games.falling.aliens;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
