package com.QUAVEVAN.SpacetimeOfHand;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static final int __arcore_cancelButton=0x7f010000;
    public static final int __arcore_continueButton=0x7f010001;
    public static final int __arcore_messageText=0x7f010002;
    public static final int unitySurfaceView=0x7f010003;
  }
  public static final class layout {
    private layout() {}

    public static final int __arcore_education=0x7f020000;
  }
  public static final class mipmap {
    private mipmap() {}

    public static final int app_icon=0x7f030000;
    public static final int app_icon_round=0x7f030001;
  }
  public static final class raw {
    private raw() {}

    public static final int keep_arcore=0x7f040000;
  }
  public static final class string {
    private string() {}

    public static final int FreeformWindowOrientation_landscape=0x7f050000;
    public static final int FreeformWindowOrientation_portrait=0x7f050001;
    public static final int FreeformWindowSize_maximize=0x7f050002;
    public static final int FreeformWindowSize_phone=0x7f050003;
    public static final int FreeformWindowSize_tablet=0x7f050004;
    public static final int __arcore_cancel=0x7f050005;
    public static final int __arcore_continue=0x7f050006;
    public static final int __arcore_install_app=0x7f050007;
    public static final int __arcore_install_feature=0x7f050008;
    public static final int __arcore_installing=0x7f050009;
    public static final int app_name=0x7f05000a;
    public static final int game_view_content_description=0x7f05000b;
  }
  public static final class style {
    private style() {}

    public static final int BaseUnityTheme=0x7f060000;
    public static final int UnityThemeSelector=0x7f060001;
    public static final int UnityThemeSelector_Translucent=0x7f060002;
  }
}
