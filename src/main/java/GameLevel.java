/*
 * Loads the level's images and sprites, builds its two tile layers from integer grids, and adds
 * blinking warning sprites and bomb sprites to the screen's layer stack. loadImages must run
 * before buildMap, buildWallMap and addBombs, because they use the images and sprites it creates,
 * and createWarnings must run before resetWarnings or releaseResources. Each frame, paintLevel
 * moves the view window, either following the player or panning toward a target. It paints the
 * layers and any scrolling effect, then draws the dialog box with its text revealed over time, and
 * runs the bomb countdown that hands the screen its next state.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class GameLevel
{
  /**
   * Tileset for mapLayer, cut into 16x16 tiles.
   */
  private Image trongnhaImage;
  private Image chiduongImage;
  private Image lazerImage;
  private Image bomImage;
  private Image baodong1Image;
  private Image baodong2Image;
  private Sprite currentSprite;
  public Sprite bomb1Sprite;
  public Sprite bomb2Sprite;
  public Sprite bomb3Sprite;
  public Sprite roadSprite;
  public TiledLayer mapLayer;
  public TiledLayer wallLayer;
  /**
   * Holds the sprites made by createWarnings; the same sprites are also appended to the screen's
   * layers, so both see frame changes.
   */
  private Vector warningSprites;
  public int viewWidth;
  public int viewHeight;
  /**
   * viewX/viewY are the top-left of the view window in pixels; targetX/targetY are where panning
   * stops, and while following the player they are kept equal to the view.
   */
  public int viewX;
  public int targetX;
  public int viewY;
  public int targetY;
  public int playerX;
  public int playerY;
  public boolean scrolling;
  public boolean textEncoded;
  public int dialogIndex;
  public boolean showDialog;
  public int textPosition;
  private byte[] textBytes;
  public String[] dialogTexts;
  public boolean inTransition;
  public boolean panning;
  
  /**
   * Map extent in tiles, turned into pixels with a shift by 4 (times 16) when clamping the centred
   * view.
   */
  public int viewTileX = 0;
  public int viewTileY = 0;
  
  public LevelEffect effect;
  /**
   * Frames counted while bombsActive; -1 marks the countdown as done.
   */
  private int bombTimer;
  public boolean bombsActive;
  public boolean mirrorMode;
  
  /**
   * Each resource is created only while its field is null, so repeat calls reuse it; a failed load
   * leaves that field and its sprites null until a later call.
   */
  public final void loadImages()
  {
    try
    {
      if (this.trongnhaImage == null) {
        this.trongnhaImage = Image.createImage("/trongnha.png");
      }
      if (this.chiduongImage == null)
      {
        this.chiduongImage = Image.createImage("/chiduong.png");
        this.roadSprite = new Sprite(this.chiduongImage, 16, 16);
      }
      if (this.lazerImage == null) {
        this.lazerImage = Image.createImage("/lazer.png");
      }
      if (this.bomImage == null)
      {
        this.bomImage = Image.createImage("/bom.png");
        this.bomb1Sprite = new Sprite(this.bomImage, 20, 20);
        this.bomb2Sprite = new Sprite(this.bomImage, 20, 20);
        this.bomb3Sprite = new Sprite(this.bomImage, 20, 20);
      }
    }
    catch (IOException ignored) {}
  }
  
  public final void buildMap(int width, int height, int[][] tileData)
  {
    this.mapLayer = new TiledLayer(width, height, trongnhaImage, 16, 16);
    int y = 0;
    while (y < height)
    {
      int x = 0;
      // Runs at least once per row, so width must be at least 1; tileData is indexed by row first,
      // then column.
      do
      {
        mapLayer.setCell(x, y, tileData[y][x]);
        x++; 
      }
      while (x < width);
      y++;
    }
  }
  
  // The wall layer always has 9 columns, whatever width is passed.
  public final void buildWallMap(int width, int height, int[][] tileData)
  {
    wallLayer = new TiledLayer(9, height, lazerImage, 16, 16);
    int y = 0;
    while (y < height)
    {
      int x = 0;
      // Each row of tileData needs at least 9 entries.
      do
      {
        wallLayer.setCell(x, y, tileData[y][x]);
        x++; 
      }
      while (x < 9);
      y++;
    }
  }
  
  /**
   * Rows before index firstImageCount use the first warning image and the rest use the second;
   * each sprite sits at the tile given by column 1 and row 0 of its entry, with one tile being 16
   * pixels.
   */
  public final void createWarnings(GameScreen screen, int[][] positions, int firstImageCount)
  {
    warningSprites = new Vector(positions.length);
    int row = 0;
    while (row < positions.length)
    {
      try
      {
        if (row < firstImageCount)
        {
          if (baodong1Image == null) {
            baodong1Image = Image.createImage("/baodong1.png");
          }
          currentSprite = new Sprite(baodong1Image, 16, 16);
        }
        else
        {
          if (baodong2Image == null) {
            baodong2Image = Image.createImage("/baodong2.png");
          }
          currentSprite = new Sprite(baodong2Image, 16, 16);
        }
      }
      catch (IOException ignored) {}
      // With a two-frame sequence, each nextFrame toggles between frames 0 and 1, which makes the
      // sprite blink.
      currentSprite.setFrameSequence(new int[] { 0, 1 });
      currentSprite.setFrame(0);
      // Column and row are in tiles; the entry {3, 5} gives the pixel position (80, 48).
      currentSprite.setPosition(positions[row][1] << 4, positions[row][0] << 4);
      warningSprites.addElement(currentSprite);
      screen.getLayers().append(currentSprite);
      row++;
    }
  }
  
  /**
   * Rewinds every warning to frame 0 and zeroes the timer, so the next alarm counts its 10 frames
   * from the start.
   */
  public final void resetWarnings()
  {
    int i = 0;
    while (i < warningSprites.size())
    {
      currentSprite = ((Sprite)warningSprites.elementAt(i));
      currentSprite.setFrame(0);
      i++;
    }
    bombsActive = false;
    bombTimer = 0;
  }
  
  public final void addBombs(GameScreen screen)
  {
    // Layers at lower indices are painted on top; on level 8, inserting the overlay at 4 pushes
    // bomb3Sprite to 5, so the overlay covers it.
    if (screen.level != 8)
    {
      screen.getLayers().insert(bomb1Sprite, 2);
      screen.getLayers().insert(bomb2Sprite, 3);
      screen.getLayers().insert(screen.getOverlayLayer(), 4);
    }
    else
    {
      screen.getLayers().insert(bomb1Sprite, 2);
      screen.getLayers().insert(bomb2Sprite, 3);
      screen.getLayers().insert(bomb3Sprite, 4);
      screen.getLayers().insert(screen.getOverlayLayer(), 4);
    }
  }
  
  public final void paintLevel(GameScreen screen, Graphics graphics)
  {
    playerX = screen.getPlayer().getX();
    playerY = screen.getPlayer().getY();
    if ((!scrolling) && (!panning))
    {
      // Keep the view centred on the player while it stays inside the map bounds.
      if (playerY + viewHeight / 2 < (viewTileY + 2 << 4) && playerY - viewHeight / 2 > 0)
      {
        viewY = (playerY - viewHeight / 2);
        targetY = viewY;
      }
      // With viewTileX 30 and viewWidth 176, playerX 300 gives 212 > 0 and 484 - 300 = 184 > 88,
      // so viewX becomes 212.
      if (playerX - viewWidth / 2 > 0 && (viewTileX << 4) + 4 - playerX > viewWidth / 2)
      {
        viewX = (playerX - viewWidth / 2);
        targetX = viewX;
      }
    }
    else if (panning)
    {
      // Panning only moves down and right, 2 pixels per frame on each axis.
      if (viewY < targetY) {
        viewY += 2;
      }
      if (viewX < targetX) {
        viewX += 2;
      }
      if ((viewX == targetX) && (viewY == targetY))
      {
        inTransition = false;
        panning = false;
        // When the pan ends, mirror mode opens the dialog (except on level 8); otherwise the
        // screen is told through panFinished.
        if (mirrorMode)
        {
          if (screen.level != 8) {
            showDialog = true;
          }
        }
        else {
          screen.panFinished = true;
        }
      }
    }
    screen.getLayers().setViewWindow(viewX, viewY, viewWidth, viewHeight);
    screen.getLayers().paint(graphics, 0, 0);
    if (scrolling)
    {
      // The effect is made on the first scrolling frame and kept until releaseResources disposes
      // of it.
      if (effect == null)
      {
        effect = new LevelEffect();
        effect.init(screen);
        inTransition = true;
      }
      effect.paint(screen, graphics, viewX, viewY);
    }
    roadSprite.setVisible(true);
    roadSprite.nextFrame();
    if (showDialog)
    {
      // On a 208-pixel-high view, the box spans y 118 to 178, inset 20 pixels from each side.
      graphics.setColor(55, 77, 91);
      graphics.fillRect(20, viewHeight - 90, viewWidth - 40, 60);
      screen.getPortrait().setFrame(4);
      screen.getPortrait().setPosition(20, viewHeight - 85);
      screen.getPortrait().paint(graphics);
      screen.getDialogFrame().setPosition(20, viewHeight - 90);
      screen.getDialogFrame().paint(graphics);
      // The text is encoded once per dialog entry; textEncoded must be cleared before a new
      // dialogIndex is shown.
      if (!textEncoded)
      {
        // One byte per character, sized from the string length.
        textBytes = new byte[dialogTexts[dialogIndex].length()];
        FontRenderer.encode(dialogTexts[dialogIndex], textBytes);
        textEncoded = true;
        textPosition = 0;
      }
      else if (textPosition < dialogTexts[dialogIndex].length())
      {
        // Reveal the dialog text one character per frame.
        textPosition += 1;
      }
      // Draws only the first textPosition bytes, so nothing shows on the frame the text is
      // encoded.
      FontRenderer.draw(graphics, textBytes, 0, textPosition, (byte)0, (byte)0, false, 2, 75, viewHeight - 85, screen.getDialogFrame().getWidth() - 55, 50);
    }
    if (bombsActive)
    {
      int i = 0;
      while (i < warningSprites.size())
      {
        currentSprite = ((Sprite)warningSprites.elementAt(i));
        currentSprite.nextFrame();
        i++;
      }
      // After 10 counted frames, the timer is set to -1, so alarmFinished and the state change
      // fire once until resetWarnings sets the timer back to 0.
      if (bombTimer >= 0) {
        bombTimer += 1;
      }
      if (bombTimer >= 10)
      {
        bombTimer = -1;
        screen.alarmFinished = true;
        screen.nextState = screen.pendingState;
      }
    }
  }
  
  /**
   * Clears every reference, so the next loadImages call reloads all images; warningSprites must
   * exist here.
   */
  public final void releaseResources()
  {
    if (effect != null)
    {
      effect.dispose();
      effect = null;
    }
    currentSprite = null;
    bomb1Sprite = null;
    bomb2Sprite = null;
    bomb3Sprite = null;
    roadSprite = null;
    mapLayer = null;
    wallLayer = null;
    warningSprites.removeAllElements();
    warningSprites = null;
    trongnhaImage = null;
    chiduongImage = null;
    lazerImage = null;
    bomImage = null;
    baodong1Image = null;
    baodong2Image = null;
  }
}
