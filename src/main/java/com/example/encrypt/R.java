package com.example.encrypt;

public final class R {
  private R() {
  }
}
