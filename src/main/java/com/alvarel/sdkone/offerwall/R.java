package com.alvarel.sdkone.offerwall;

/**
 * The <code>R</code> class is a placeholder for accessing application resources.
 * <p>
 * This class contains constant references to various application resources, including drawables,
 * layouts, IDs, styles, and XML resources. Resources defined in the application are accessed through
 * this class.
 * </p>
 * <p>
 * <b>Nested Classes:</b>
 * <ul>
 *   <li>{@code drawable} - Contains constant references to drawable resources.</li>
 *   <li>{@code layout} - Contains constant references to layout resources.</li>
 *   <li>{@code id} - Contains constant references to view IDs.</li>
 *   <li>{@code style} - Contains constant references to style resources.</li>
 *   <li>{@code xml} - Contains constant references to XML resources.</li>
 * </ul>
 * </p>
 * <p>
 * <b>Note:</b> This class is auto-generated and should not be edited manually.
 * </p>
 */
public final class R {
  private R() {
  }

  public static final class drawable {
    public static final int ic_alvarel = 2131165302;

    public static final int black_gradient = 2131165265;

    public static final int default_bg = 2131165293;

    private drawable() {
    }
  }

  public static final class layout {
    public static final int alvarel_offerwall_android_activity_offer_wall = 2131427366;

    public static final int alvarel_offerwall_loader = 2131427367;

    private layout() {
    }
  }

  public static final class id {
    public static final int background = 2131230804;

    public static final int branding = 2131230816;

    public static final int appicon = 2131230797;

    public static final int start = 2131230993;

    public static final int landscapeEnd = 2131230904;

    public static final int portraitEnd = 2131230943;

    public static final int overlay = 2131230934;

    public static final int webView = 2131231043;

    public static final int progress_circular = 2131230946;

    public static final int loader = 2131230914;

    public static final int alvarel_offerwall_activity_root = 2131230948;

    private id() {
    }
  }

  public static final class style {
    public static final int Theme_OfferWallSDK = 2131624204;

    private style() {
    }
  }

  public static final class xml {
    public static final int alvarel_offerwall_loader_scene = 2131755009;

    private xml() {
    }
  }
}
