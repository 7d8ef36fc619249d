/*
 * Builds one shared mapper that works out which handset family it runs on, then settles the device
 * codes for the left, right and middle soft keys and the clear and back keys. An off-screen canvas
 * is used only to read key names and game actions. mapKeyCode then turns a raw key code into the
 * game's own constants. Digits, star and pound give 200 to 212, and the detected special keys give
 * -201 to -205. The fixed code -50 gives -207, while game actions give 221 to 225, and anything
 * else gives 254.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper
{
  /**
   * Built eagerly by the static block when the class loads.
   */
  private static final KeyMapper instance;
  /**
   * Never shown; it serves only getKeyName and getGameAction queries.
   */
  private final Canvas canvas;
  private final String platform;
  private int leftSoftKey;
  private int rightSoftKey;
  private int middleSoftKey;
  private int clearKey;
  private int backKey;
  
  /**
   * platform must be set first, because every key-code method branches on it.
   */
  private KeyMapper()
  {
    this.canvas = new KeyCanvas(null);
    this.platform = platform();
    this.leftSoftKey = leftSoftKeyCode();
    this.rightSoftKey = rightSoftKeyCode();
    this.middleSoftKey = middleSoftKeyCode();
    this.clearKey = clearKeyCode();
    this.backKey = backKeyCode();
  }
  
  // Guesses the handset vendor from the platform property and vendor-specific API classes.
  private static String platform()
  {
    // A missing property makes indexOf throw; the Throwable catch then falls through to the class
    // probes.
    String str;
    try
    {
      if ((str = System.getProperty("microedition.platform")).indexOf("Nokia") != -1) {
        return "nokia";
      }
      if (str.indexOf("SonyEricsson") != -1) {
        return "SE";
      }
    }
    catch (Throwable ignored) {}
    // Class.forName throws when the class is absent, so the first probe that loads decides the
    // tag, and "NA" is returned when none does.
    try
    {
      Class.forName("com.samsung.util.Vibration");
      return "samsung";
    }
    catch (Throwable ignored) {}
    try
    {
      Class.forName("com.motorola.multimedia.Vibrator");
      return "motorola";
    }
    catch (Throwable ignored) {}
    try
    {
      Class.forName("com.motorola.graphics.j3d.Effect3D");
      return "motorola";
    }
    catch (Throwable ignored) {}
    try
    {
      Class.forName("com.motorola.multimedia.Lighting");
      return "motorola";
    }
    catch (Throwable ignored) {}
    try
    {
      Class.forName("com.motorola.multimedia.FunLight");
      return "motorola";
    }
    catch (Throwable ignored) {}
    try
    {
      Class.forName("com.siemens.mp.io.File");
      return "siemens";
    }
    catch (Throwable ignored) {}
    try
    {
      Class.forName("mmpp.media.MediaPlayer");
      return "LG";
    }
    catch (Throwable ignored) {}
    try
    {
      Class.forName("mmpp.phone.Phone");
      return "LG";
    }
    catch (Throwable ignored) {}
    try
    {
      Class.forName("mmpp.lang.MathFP");
      return "LG";
    }
    catch (Throwable ignored) {}
    try
    {
      Class.forName("mmpp.media.BackLight");
      return "LG";
    }
    catch (Throwable ignored) {}
    return "NA";
  }
  
  /**
   * The tag whose branch probes names checks codes -21, 21 and -20. A name holding SOFT and 1 is
   * preferred, then one holding SOFT and LEFT, and otherwise the result is -21; every other tag
   * and any exception give -6.
   */
  private int leftSoftKeyCode()
  {
    try
    {
      String name21;
      String nameMinus21;
      String nameMinus20;
      if (this.platform.equals("motorola"))  {
        nameMinus21 = "";
        // getKeyName throws IllegalArgumentException for a code the device lacks; the name then
        // stays empty, so no indexOf test can match it.
        try
        {
          nameMinus21 = this.canvas.getKeyName(-21).toUpperCase();
        } catch (IllegalArgumentException ignored) {}
        name21 = "";
        try
        {
          name21 = this.canvas.getKeyName(21).toUpperCase();
        } catch (IllegalArgumentException ignored) {}
        nameMinus20 = "";
        try
        {
          nameMinus20 = this.canvas.getKeyName(-20).toUpperCase();
        } catch (IllegalArgumentException ignored) {}
        // A name such as "SOFT1" for code -21 returns -21.
        if ((nameMinus21.indexOf("SOFT") >= 0) && (nameMinus21.indexOf("1") >= 0)) {
          return -21;
        }
        if ((name21.indexOf("SOFT") >= 0) && (name21.indexOf("1") >= 0)) {
          return 21;
        }
        if ((nameMinus20.indexOf("SOFT") >= 0) && (nameMinus20.indexOf("1") >= 0)) {
          return -20;
        }
        if ((nameMinus21.indexOf("SOFT") >= 0) && (nameMinus21.indexOf("LEFT") >= 0)) {
          return -21;
        }
        if ((name21.indexOf("SOFT") >= 0) && (name21.indexOf("LEFT") >= 0)) {
          return 21;
        }
        if ((nameMinus20.indexOf("SOFT") >= 0) && (nameMinus20.indexOf("LEFT") >= 0)) {
          return -20;
        }
        return -21;
      }
      if (this.platform.equals("nokia")) {
        return -6;
      }
      if (this.platform.equals("samsung")) {
        return -6;
      }
      if (this.platform.equals("siemens")) {
        return -1;
      }
      if (this.platform.equals("SE")) {
        return -6;
      }
      if (this.platform.equals("NA")) {
        return -6;
      }
    }
    catch (Throwable ignored) {}
    return -6;
  }
  
  /**
   * Probes codes 21, -22 and 22 the same way, first for SOFT with 2, then for SOFT with RIGHT;
   * unmatched cases, the other tags and any exception give -7.
   */
  private int rightSoftKeyCode()
  {
    try
    {
      String name22;
      String keyName;
      String nameMinus22;
      String name21;
      if (this.platform.equals("motorola"))  {
        name21 = "";
        try
        {
          name21 = this.canvas.getKeyName(21).toUpperCase();
        } catch (IllegalArgumentException ignored) {}
        nameMinus22 = "";
        try
        {
          nameMinus22 = this.canvas.getKeyName(-22).toUpperCase();
        } catch (IllegalArgumentException ignored) {}
        name22 = "";
        try
        {
          name22 = this.canvas.getKeyName(22).toUpperCase();
        } catch (IllegalArgumentException ignored) {}
        if ((nameMinus22.indexOf("SOFT") >= 0) && (nameMinus22.indexOf("2") >= 0)) {
          return -22;
        }
        
        if ((name21.indexOf("SOFT") >= 0) && (name21.indexOf("2") >= 0)) {
          return -22;
        }
        if ((name22.indexOf("SOFT") >= 0) && (name22.indexOf("2") >= 0)) {
          return 22;
        }
        if ((nameMinus22.indexOf("SOFT") >= 0) && (nameMinus22.indexOf("RIGHT") >= 0)) {
          return -21;
        }
        if ((name21.indexOf("SOFT") >= 0) && (name21.indexOf("RIGHT") >= 0)) {
          return 22;
        }
        if ((name22.indexOf("SOFT") >= 0) && (name22.indexOf("RIGHT") >= 0)) {
          return -22;
        }
        return -7;
      }
      if (this.platform.equals("nokia")) {
        return -7;
      }
      if (this.platform.equals("samsung")) {
        return -7;
      }
      if (this.platform.equals("siemens")) {
        // The right soft key here is -4 only when its name holds SOFT together with 4 or RIGHT.
        if (((keyName = this.canvas.getKeyName(-4).toUpperCase()).indexOf("SOFT") >= 0) && ((keyName.indexOf("4") >= 0) || (keyName.indexOf("RIGHT") >= 0))) {
          return -4;
        }
        return -7;
      }
      if (this.platform.equals("SE")) {
        return -7;
      }
      if (this.platform.equals("NA")) {
        // Scans codes -125 to 125, skipping 0. The scan stops at the first name holding SOFT with
        // 2, 4 or RIGHT, or at the first code whose lookup throws, which lands in the outer catch.
        for (int i = -125; i <= 125; i++)
        {
          if (i == 0) {
            i++;
          }
          if (((keyName = this.canvas.getKeyName(i).toUpperCase()).indexOf("SOFT") >= 0) && ((keyName.indexOf("2") >= 0) || (keyName.indexOf("4") >= 0) || (keyName.indexOf("RIGHT") >= 0))) {
            return -7;
          }
        }
      }
    }
    catch (Throwable ignored) {}
    return -7;
  }
  
  /**
   * Yields -23, -5 or -10 for three of the tags and 0 otherwise; a middle key whose name lacks
   * SOFT falls through the later checks to 0.
   */
  private int middleSoftKeyCode()
  {
    try
    {
      if (this.platform.equals("motorola"))
      {
        if (this.canvas.getKeyName(-23).toUpperCase().indexOf("SOFT") >= 0) {
          return -23;
        }
        return 0;
      }
      if (this.platform.equals("nokia")) {
        if (this.canvas.getKeyName(-5).toUpperCase().indexOf("SOFT") >= 0) {
          return -5;
        }
      } else if (this.platform.equals("samsung"))
      {
        return 0;
      }
      if (this.platform.equals("siemens")) {
        return 0;
      }
      if (this.platform.equals("SE")) {
        return -10;
      }
    }
    catch (Throwable ignored) {}
    return 0;
  }
  
  /**
   * Tags not listed return 0 from the else branch; a tag whose name tests both fail leaves the try
   * and returns -8, as does any exception.
   */
  private int clearKeyCode()
  {
    try
    {
      if (this.platform.equals("motorola")) {
        return 0;
      }
      if (this.platform.equals("nokia"))
      {
        if (this.canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
          return -8;
        }
        return -8;
      }
      if (this.platform.equals("samsung"))
      {
        if (this.canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
          return -8;
        }
        return 0;
      }
      if (this.platform.equals("siemens")) {
        return 0;
      }
      if (this.platform.equals("SE"))
      {
        if (this.canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
          return -8;
        }
        if (this.canvas.getKeyName(-8).toUpperCase().indexOf("C") >= 0) {
          return -8;
        }
      }
      else
      {
        return 0;
      }
    }
    catch (Throwable ignored) {}
    return -8;
  }
  
  /**
   * Only the tag checked inside gets a back key (-11); every other tag gets 0.
   */
  private int backKeyCode()
  {
    try
    {
      if ((!this.platform.equals("motorola")) && (!this.platform.equals("nokia")) && (!this.platform.equals("samsung")) && (!this.platform.equals("siemens")))
      {
        if (this.platform.equals("SE")) {
          return -11;
        }
      }
    }
    catch (Throwable ignored) {}
    return 0;
  }
  
  // Translates a device key code into the game's own key constants.
  public final int mapKeyCode(int code)
  {
    // These constants are checked first, so a digit, star or pound code keeps its meaning even if
    // a detected special key shares it.
    switch (code)
    {
    case Canvas.KEY_POUND: 
      return 211;
    case Canvas.KEY_STAR: 
      return 212;
    case Canvas.KEY_NUM0: 
      return 200;
    case Canvas.KEY_NUM1: 
      return 201;
    case Canvas.KEY_NUM2: 
      return 202;
    case Canvas.KEY_NUM3: 
      return 203;
    case Canvas.KEY_NUM4: 
      return 204;
    case Canvas.KEY_NUM5: 
      return 205;
    case Canvas.KEY_NUM6: 
      return 206;
    case Canvas.KEY_NUM7: 
      return 207;
    case Canvas.KEY_NUM8: 
      return 208;
    case Canvas.KEY_NUM9: 
      return 209;
    }
    

    // If two special keys resolve to the same code, the earlier check wins, in this order: left,
    // right, clear, back, middle.
    if (code == this.leftSoftKey) {
      return -201;
    }
    if (code == this.rightSoftKey) {
      return -202;
    }
    if (code == this.clearKey) {
      return -204;
    }
    if (code == this.backKey) {
      return -205;
    }
    if (code == this.middleSoftKey) {
      return -203;
    }
    if (code == -50) {
      return -207;
    }
    

    int action;
    try
    {
      // getGameAction throws for an invalid code, which maps to 254, as does any code that matches
      // no action here.
      action = this.canvas.getGameAction(code);
      if (action == Canvas.UP) {
        return 221;
      }
    }
    catch (IllegalArgumentException ex)
    {
      return 254;
    }
    if (action == Canvas.DOWN) {
      return 222;
    }
    if (action == Canvas.LEFT) {
      return 223;
    }
    if (action == Canvas.RIGHT) {
      return 224;
    }
    if (action == Canvas.FIRE) {
      return 225;
    }
    return 254;
  }
  

  /**
   * Returns the instance made when the class loaded; every caller shares it.
   */
  public static KeyMapper getInstance()
  {
    return instance;
  }
  

  static
  {
    instance = new KeyMapper();
  }
}
