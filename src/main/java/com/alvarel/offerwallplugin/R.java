package com.alvarel.offerwallplugin;

public final class R {
  private R() {
  }
}
