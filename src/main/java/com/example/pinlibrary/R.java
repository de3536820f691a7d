package com.example.pinlibrary;

public final class R
{
  public static final class attr
  {
    public static final int pinAnimationType = 2130771968;
    public static final int pinBackgroundDrawable = 2130771976;
    public static final int pinBackgroundIsSquare = 2130771977;
    public static final int pinCharacterMask = 2130771969;
    public static final int pinCharacterSpacing = 2130771973;
    public static final int pinLineColors = 2130771975;
    public static final int pinLineStroke = 2130771971;
    public static final int pinLineStrokeSelected = 2130771972;
    public static final int pinRepeatedHint = 2130771970;
    public static final int pinTextBottomPadding = 2130771974;
  }

  public static final class color
  {
    public static final int pin_normal = 2131099648;
  }

  public static final class id
  {
    public static final int fromBottom = 2131492864;
    public static final int none = 2131492865;
    public static final int popIn = 2131492866;
  }

  public static final class string
  {
    public static final int action_settings = 2131034114;
    public static final int app_name = 2131034112;
    public static final int hello_world = 2131034113;
  }

  public static final class styleable
  {
    public static final int[] PinEntryEditText = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977 };
    public static final int PinEntryEditText_pinAnimationType = 0;
    public static final int PinEntryEditText_pinBackgroundDrawable = 8;
    public static final int PinEntryEditText_pinBackgroundIsSquare = 9;
    public static final int PinEntryEditText_pinCharacterMask = 1;
    public static final int PinEntryEditText_pinCharacterSpacing = 5;
    public static final int PinEntryEditText_pinLineColors = 7;
    public static final int PinEntryEditText_pinLineStroke = 3;
    public static final int PinEntryEditText_pinLineStrokeSelected = 4;
    public static final int PinEntryEditText_pinRepeatedHint = 2;
    public static final int PinEntryEditText_pinTextBottomPadding = 6;
  }
}
