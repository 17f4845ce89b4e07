package main;

/** 主角头上的施法进度条：progress 为当前进度，total 为满值（progress 为 0 时不画）。 */
public final class CastBar {
    public static int progress = 0;
    public static int total = 0;
}
