/**
 * Loads one maze level into the given screen. It loads images, resets the screen and view origin
 * and sets the level's dialog lines. It then builds a 17 by 17 tile map and a 9 by 7 wall map, the
 * wall map placed at (32, 144). Treasure spots are row and column pairs handed to createWarnings
 * with 3. The player, wall layer, warnings, three bombs, cup, road sprite and finally the tile map
 * are appended to the screen's layers in that order, with the tile map appended last.
 */
public final class MazeLevel extends GameLevel
{

    public int[][] treasures;

    public final void load(GameScreen screen)
    {
        loadImages();
        viewWidth = screen.getWidth();
        viewHeight = screen.getHeight();
        screen.resetScreen();
        viewX = 0;
        viewY = 0;
        showDialog = true;
        dialogTexts  = new String[] {"Lạy chúa! Hãy giúp con tìm ra chiếc cup!", "Đây có lẽ là căn phòng cuối cùng! ", "Mình không tin là không tìm ra được báu vật đó. Ha ha ha"};
        int[][] mapData =
        {{   0,   0  ,   0,   0 ,   0 ,  0 ,  0 ,  0 ,  0 ,  0 ,  0 ,  0 ,   0 ,  0 ,  0 ,  0 ,  0},
         {    0,   0  ,  0 ,  0 ,  0 ,  0 ,  0 ,  0 ,  0 ,  0 ,  0 , 0 , 0 , 0 ,  0 ,  0 ,  0},
         {     0 ,   0 ,   0 ,   0 ,  0,   0 ,   0 ,  0 , 0,   0 ,   0,   0 , 0 ,  0,   0,   0 ,   0},
         {    28,   29 ,  30 , 0 , 70 ,  71 ,   72 ,   0,   40,   42 ,  0,   0,   0 ,  0,   0,   0,   0},
         {   31 ,  32,   33 ,   52 ,  73,   74 ,  75 ,  52 , 145 ,  146 ,  52 ,   40 ,   42 ,  52 ,  40 ,  41 ,  42},
         {    34,  35 ,   36,   55,   76,   77 ,  78 ,  55 ,  148 ,  149 ,  55,   73,   73,  55,   73,   73,   73},
         {    37 , 38 ,  39,  58  , 79,   80, 81 , 58,   151 ,  152,  58,   115,  116,   58 ,  117,   73,   73},
         {    69,  69 ,  69,  61  , 82  , 83 , 84,   61 ,  150 ,  153,  61 , 118 , 119,  61 ,  123, 127 , 128},
         {    66 , 66 ,  66,  68   , 65,   68 , 65 , 68,   68 ,  68, 14, 121,   122,   138,  126,   130 ,  131},
         {    66 , 66 ,   66,   68 ,  68,   68 ,  68 , 68,   68 ,  65,   66,   124   , 125  , 141,   14,   133 ,  14},
         {    66 , 66 ,  66,  68 ,  68 ,  68, 68 ,  68 , 68,   68, 66 , 142 , 143, 144, 14,   14 ,  14},
         {    66  , 66 , 66, 68 ,  68,   65,  68, 68 ,  68 , 65,   66 , 66 ,   66,  66,  66,  66,  66},
         {    66 , 66 ,  66,  68,   68,   68,  68, 68 ,  68,  68, 66 , 66  ,  66 , 66, 94  , 95,   96 },
         {    107 , 108,  66,  68 ,  68  , 65,   68,   68,   68 , 68,66 , 66  , 66 , 66,  97,   98   ,  99 },
         {   110 , 111 ,   66 , 68  , 68  ,  68 , 68  , 68 ,  68, 68, 66,   66 ,   66 ,  66 ,100  ,  101 , 102 },
         {    113  , 114 ,  66  , 66 ,  66, 66 ,  66 ,  66,  66 , 66 , 66, 66 ,  66,   66 , 103 ,   104,   105 },
         {    66,   66 ,  66,  66 ,66,  66 , 66,  66,   66  ,66,  66 ,  66, 66 ,  66 ,  66 ,   66,  66}};

        // Each pair is one treasure spot passed to createWarnings, as tile row and column: for
        // example {8, 5} is row 8, column 5 of the grid above.
        treasures = new int[][]
        {
            {8, 5},{12, 5},{10, 9},{9, 2},{12, 2},{10, 4},{13, 4},{9, 8},{13, 8},{8, 10},{14, 10},{15, 3},{15, 9}
        };
        buildMap(17, 17, mapData);
        viewTileX = 17;
        viewTileY = 17;

        int[][] wallMapData =
        {
            {   2 ,   1  ,  1  ,  1 ,  1  ,  1,    2 , 0 ,  2},
            {   2 ,   0 ,   2 , 0 , 0  , 0,    2  ,0 ,  2},
            {   2 ,   0 , 2 , 0 ,  0 ,  0 ,  2 , 0  ,2},
            {   0 ,   0  ,2 ,   0, 0 , 0  ,2 ,0 ,  2},
            {   0 , 0  ,   0, 0  , 0  ,  0 , 0, 0, 2},
            {    0 , 0  , 0,   0  , 0  ,  0 , 0, 0 , 0},
            {    0 , 0 ,   1,  1,   1,  1,   1  ,0 ,  0}
        };
        screen.getPlayer().setFrameSequence(screen.playerFrameSequences[2]);
        screen.getPlayer().setFrame(0);
        screen.getPlayer().setPosition(0, 112);
        screen.getLayers().append(screen.getPlayer());

        buildWallMap(9, 7, wallMapData);
        wallLayer.setPosition(32, 144);
        screen.getLayers().append(wallLayer);

        createWarnings(screen, treasures, 3);

        bomb1Sprite.setPosition(112, 124);
        screen.getLayers().append(bomb1Sprite);
        bomb2Sprite.setPosition(112, 204);
        screen.getLayers().append(bomb2Sprite);
        bomb3Sprite.setPosition(48, 220);
        screen.getLayers().append(bomb3Sprite);

        screen.getCup().setPosition(92, 160);
        screen.getCup().setFrame(14);
        screen.getLayers().append(screen.getCup());
        roadSprite.setFrameSequence(new int[] {4, 5, 6, 7});
        roadSprite.setPosition(32, 128);
        screen.getLayers().append(roadSprite);

        mapLayer.setPosition(0, 0);
        screen.getLayers().append(mapLayer);
    }
}
