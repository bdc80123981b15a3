/*
 * Holds four String values in public fields named EN, MM, TH and TW, each also reachable through a
 * getter and a setter. Unlike most classes here, it does not extend BaseDto.
 */
package com.calmenia.httplib.dto;

public class   LanguageBackDto {

  public String EN;
  public String MM;
  public String TH;
  public String TW;
  public String getEN() {
    return EN;
  }

  public String getMM() {
    return MM;
  }

  public String getTH() {
    return TH;
  }

  public String getTW() {
    return TW;
  }

  public void setEN(String EN) {
    this.EN = EN;
  }

  public void setMM(String MM) {
    this.MM = MM;
  }

  public void setTH(String TH) {
    this.TH = TH;
  }

  public void setTW(String TW) {
    this.TW = TW;
  }


}
