package com.itheima.wheelpicker;

public final class R {
  private R() {
  }

  public static final class array {
    public static final int WheelArrayDefault = 2130903040;
    public static final int WheelArrayWeek = 2130903041;

    private array() {
    }
  }

  public static final class attr {
    public static final int wheel_atmospheric = 2130969926;
    public static final int wheel_curtain = 2130969927;
    public static final int wheel_curtain_color = 2130969928;
    public static final int wheel_curved = 2130969929;
    public static final int wheel_cyclic = 2130969930;
    public static final int wheel_data = 2130969931;
    public static final int wheel_indicator = 2130969932;
    public static final int wheel_indicator_color = 2130969933;
    public static final int wheel_indicator_size = 2130969934;
    public static final int wheel_item_align = 2130969935;
    public static final int wheel_item_space = 2130969936;
    public static final int wheel_item_text_color = 2130969937;
    public static final int wheel_item_text_size = 2130969938;
    public static final int wheel_maximum_width_text = 2130969939;
    public static final int wheel_maximum_width_text_position = 2130969940;
    public static final int wheel_same_width = 2130969941;
    public static final int wheel_selected_item_position = 2130969942;
    public static final int wheel_selected_item_text_color = 2130969943;
    public static final int wheel_visible_item_count = 2130969944;

    private attr() {
    }
  }

  public static final class dimen {
    public static final int WheelIndicatorSize = 2131165184;
    public static final int WheelItemSpace = 2131165185;
    public static final int WheelItemTextSize = 2131165186;
    public static final int WheelMargins = 2131165187;

    private dimen() {
    }
  }

  public static final class id {
    public static final int center = 2131362213;
    public static final int left = 2131363350;
    public static final int right = 2131364209;
    public static final int wheel_date_picker_day = 2131365405;
    public static final int wheel_date_picker_day_tv = 2131365406;
    public static final int wheel_date_picker_month = 2131365407;
    public static final int wheel_date_picker_month_tv = 2131365408;
    public static final int wheel_date_picker_year = 2131365409;
    public static final int wheel_date_picker_year_tv = 2131365410;

    private id() {
    }
  }

  public static final class layout {
    public static final int view_wheel_date_picker = 2131559259;

    private layout() {
    }
  }

  public static final class string {
    public static final int Day = 2131886081;
    public static final int Month = 2131886083;
    public static final int Year = 2131886107;

    private string() {
    }
  }


  public static final class styleable {
    public static final int[] WheelPicker;
    public static final int WheelPicker_wheel_atmospheric = 0;
    public static final int WheelPicker_wheel_curtain = 1;
    public static final int WheelPicker_wheel_curtain_color = 2;
    public static final int WheelPicker_wheel_curved = 3;
    public static final int WheelPicker_wheel_cyclic = 4;
    public static final int WheelPicker_wheel_data = 5;
    public static final int WheelPicker_wheel_indicator = 6;
    public static final int WheelPicker_wheel_indicator_color = 7;
    public static final int WheelPicker_wheel_indicator_size = 8;
    public static final int WheelPicker_wheel_item_align = 9;
    public static final int WheelPicker_wheel_item_space = 10;
    public static final int WheelPicker_wheel_item_text_color = 11;
    public static final int WheelPicker_wheel_item_text_size = 12;
    public static final int WheelPicker_wheel_maximum_width_text = 13;
    public static final int WheelPicker_wheel_maximum_width_text_position = 14;
    public static final int WheelPicker_wheel_same_width = 15;
    public static final int WheelPicker_wheel_selected_item_position = 16;
    public static final int WheelPicker_wheel_selected_item_text_color = 17;
    public static final int WheelPicker_wheel_visible_item_count = 18;

    static {
      WheelPicker = new int[]{2130969926, 2130969927, 2130969928, 2130969929, 2130969930, 2130969931, 2130969932, 2130969933, 2130969934, 2130969935, 2130969936, 2130969937, 2130969938, 2130969939, 2130969940, 2130969941, 2130969942, 2130969943, 2130969944};
    }

    private styleable() {
    }
  }
}
