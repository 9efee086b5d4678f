package com.prolificinteractive.parallaxpager;

public final class R {
  public static final class attr {
    public static final int a_in=0x7f010000;
    public static final int a_out=0x7f010001;
    public static final int override_visibility=0x7f010007;
    public static final int x_in=0x7f010009;
    public static final int x_out=0x7f01000a;
    public static final int y_in=0x7f01000b;
    public static final int y_out=0x7f01000c;
  }
  public static final class id {
    public static final int parallax_pager=0x7f0e0007;
    public static final int parallax_view_tag=0x7f0e0008;
  }
}
