/*
 * Draws the in-game confirmation dialogs. It reads mode and step from the GameScreen on each call
 * and draws one or two centred text lines chosen by the mode, some of them over a filled box with
 * a frame sprite. It then draws the current choice text between two arrows below the middle of the
 * screen. Each string goes through FontRenderer in three steps: encode into a byte buffer, measure
 * the width, then draw centred on that width. All state is static and is overwritten on each call.
 */
import javax.microedition.lcdui.Graphics;

public final class DialogPainter{

    /**
     * Copied from the GameScreen at the start of every paintDialog call and only read within that
     * call.
     */
    private static int mode, step;
    private static String buyPrompt = "Bạn có muốn mua thêm mạng không?";
    /**
     * accept and refuse are public, so other code can point confirmText at whichever choice is
     * selected.
     */
    public static String accept = "Chấp nhận";
    public static String refuse = "Từ chối";
    public static String confirmText;
    private static String leftArrow = "<<";
    private static String rightArrow = ">>";
    private static String[] darkRoomTexts = {"Một căn phòng tối.","Bạn muốn nhìn trước bản đồ?"};
    private static String[] bagTexts = {"Son và kính chưa có trong túi đồ.","Bạn có muốn mua không?"};
    private static String[] perfumeTexts = {"Bạn cần sử dụng nước hoa gây mê?","Bạn có muốn mua không?"};
    private static String[] beltTexts = {"Thắt lưng chưa có trong túi đồ.","Bạn có muốn mua không?"};
    private static String[] keyTexts = {"Bạn chưa lấy được chìa khóa", "Bạn có muốn chơi lại không?"};
    private static String[] bombTexts = {"Bạn cần bom để tạo vụ ẩu đả.","Bạn có muốn mua không?"};
    /**
     * Reallocated for every string, sized to that string's character count before encoding.
     */
    private static byte[] buffer;
    private static int screenWidth, screenHeight;

    static{
        // The choice shows accept until other code changes confirmText.
        confirmText = accept;
    }

  

    /**
     * choiceOffset is the vertical offset from mid screen for the choice line: 15 after one text
     * line, 30 after two. Modes outside 1 to 8 leave it at 0.
     */
    public static void paintDialog(Graphics g, GameScreen gameScreen){
        int choiceOffset = 0;
        mode = gameScreen.mode;
        step = gameScreen.step;
        screenWidth = gameScreen.getWidth();
        screenHeight = gameScreen.getHeight();
        // Mode 1 changes its layout by step. Step 0 shows the prompt with the choice 15 below it.
        // Step 2 places the choice at screenHeight/2 + (screenHeight/2 - 65); a 320-pixel-high
        // screen puts it at y 255. Any other step leaves the offset at 0.
        if(mode == 1){
            if(step == 0){
                buffer = new byte[buyPrompt.length()];
                FontRenderer.encode(buyPrompt, buffer);
                int k = FontRenderer.measure(buffer, 0, buffer.length, (byte)0);
                // Centring uses the measured width: on a 240-wide screen a 100-pixel line starts
                // at x 70.
                FontRenderer.draw(g, buffer, 0, buffer.length,(byte)0, 1, (screenWidth - k) / 2, screenHeight / 2);
                choiceOffset = 15;
            }
            if(step == 2){
                choiceOffset = screenHeight / 2 - 65;
            }
        }
        if(mode == 2){
            // The box is 220 by 60, centred horizontally with its top 5 pixels above mid-screen; a
            // 240-wide screen puts it at x 10.
            g.setColor(55, 77, 91);
            g.fillRect((screenWidth - 220) / 2, screenHeight / 2 - 5, 220, 60);
            gameScreen.getDialogFrame().setPosition((screenWidth - 220) / 2, screenHeight / 2 - 5);
            gameScreen.getDialogFrame().paint(g);
            for(int k = 0; k < 2; k++){
                buffer = new byte[darkRoomTexts[k].length()];
                FontRenderer.encode(darkRoomTexts[k], buffer);
                int l = FontRenderer.measure(buffer, 0, buffer.length, (byte)0);
                // The second line sits 15 pixels below the first, which is why two-line modes move
                // the choice down by 30.
                FontRenderer.draw(g, buffer, 0, buffer.length,(byte)0, 1, (screenWidth - l) / 2, screenHeight / 2 + k * 15);
            }
            choiceOffset = 30;
        }
        if(mode == 3){
            g.setColor(55, 77, 91);
            g.fillRect((screenWidth - 220) / 2, screenHeight / 2 - 5, 220, 60);
            gameScreen.getDialogFrame().setPosition((screenWidth - 220) / 2, screenHeight / 2 - 5);
            gameScreen.getDialogFrame().paint(g);
            // With hasBomb set the two bomb lines appear; otherwise the one-line buy prompt is
            // shown inside the box.
            if(gameScreen.progress.hasBomb){
                for(int k = 0; k < 2; k++){
                    buffer = new byte[bombTexts[k].length()];
                    FontRenderer.encode(bombTexts[k], buffer);
                    int l = FontRenderer.measure(buffer, 0, buffer.length, (byte)0);
                    FontRenderer.draw(g, buffer, 0, buffer.length,(byte)0, 1, (screenWidth - l) / 2, screenHeight / 2 + k * 15);
                }
                choiceOffset = 30;
            }
            else{
                buffer = new byte[buyPrompt.length()];
                FontRenderer.encode(buyPrompt, buffer);
                int k = FontRenderer.measure(buffer, 0, buffer.length, (byte)0);
                FontRenderer.draw(g, buffer, 0, buffer.length,(byte)0, 1, (screenWidth - k) / 2, screenHeight / 2);
                choiceOffset = 15;
            }
        }
        if(mode == 4){
            g.setColor(55, 77, 91);
            g.fillRect((screenWidth - 220) / 2, screenHeight / 2 - 5, 220, 60);
            gameScreen.getDialogFrame().setPosition((screenWidth - 220) / 2, screenHeight / 2 - 5);
            gameScreen.getDialogFrame().paint(g);
            String[] dialogTexts;
            // The checks run in order: perfumeUsed wins first, then beltFound false selects
            // bagTexts, and only a found belt selects beltTexts.
            if(gameScreen.progress.perfumeUsed)
                dialogTexts = perfumeTexts;
            else
            if(!gameScreen.progress.beltFound)
                dialogTexts = bagTexts;
            else
                dialogTexts = beltTexts;
            for(int k = 0; k < 2; k++){
                buffer = new byte[dialogTexts[k].length()];
                FontRenderer.encode(dialogTexts[k], buffer);
                int l = FontRenderer.measure(buffer, 0, buffer.length, (byte)0);
                FontRenderer.draw(g, buffer, 0, buffer.length,(byte)0, 1, (screenWidth - l) / 2, screenHeight / 2 + k * 15);
            }
            choiceOffset = 30;
        }
        if(mode == 5 || mode == 6){
            buffer = new byte[buyPrompt.length()];
            FontRenderer.encode(buyPrompt, buffer);
            int k = FontRenderer.measure(buffer, 0, buffer.length, (byte)0);
            FontRenderer.draw(g, buffer, 0, buffer.length,(byte)0, 1, (screenWidth - k) / 2, screenHeight / 2);
            choiceOffset = 15;
        }
        if(mode == 7 || mode == 8){
            // With hasLives set the buy prompt is drawn without a box; otherwise the two key lines
            // are drawn inside the box.
            if(gameScreen.hasLives){
                buffer = new byte[buyPrompt.length()];
                FontRenderer.encode(buyPrompt, buffer);
                int k = FontRenderer.measure(buffer, 0, buffer.length, (byte)0);
                FontRenderer.draw(g, buffer, 0, buffer.length,(byte)0, 1, (screenWidth - k) / 2, screenHeight / 2);
                choiceOffset = 15;
            }
            else{
                g.setColor(55, 77, 91);
                g.fillRect((screenWidth - 220) / 2, screenHeight / 2 - 5, 220, 60);
                gameScreen.getDialogFrame().setPosition((screenWidth - 220) / 2, screenHeight / 2 - 5);
                gameScreen.getDialogFrame().paint(g);
                for(int k = 0; k < 2; k++){
                    buffer = new byte[keyTexts[k].length()];
                    FontRenderer.encode(keyTexts[k], buffer);
                    int l = FontRenderer.measure(buffer, 0, buffer.length, (byte)0);
                    FontRenderer.draw(g, buffer, 0, buffer.length,(byte)0, 1, (screenWidth - l) / 2, screenHeight / 2 + k * 15);
                }
                choiceOffset = 30;
            }
        }
        // The choice line is drawn on every call, at mid-screen plus choiceOffset, using style 3
        // where the body text uses 1.
        buffer = new byte[confirmText.length()];
        FontRenderer.encode(confirmText, buffer);
        int k = FontRenderer.measure(buffer, 0, buffer.length, (byte)0);
        FontRenderer.draw(g, buffer, 0, buffer.length,(byte)0, 3, (screenWidth - k) / 2, screenHeight / 2 + choiceOffset);
        buffer = new byte[leftArrow.length()];
        FontRenderer.encode(leftArrow, buffer);
        int l = FontRenderer.measure(buffer, 0, buffer.length, (byte)0);
        // The left arrow ends where the choice text starts: with width 240, text width 60 and
        // arrow width 12, the text spans x 90 to 150 and the arrow starts at 78.
        FontRenderer.draw(g, buffer, 0, buffer.length, (byte)0, 3,(screenWidth - k) / 2 - l, screenHeight / 2 + choiceOffset);
        buffer = new byte[rightArrow.length()];
        FontRenderer.encode(rightArrow, buffer);
        // The right arrow starts at (screenWidth + k) / 2, the right edge of the choice text, so
        // only the left arrow needs its own width.
        FontRenderer.draw(g, buffer, 0, buffer.length, (byte)0, 3,(screenWidth + k) / 2, screenHeight / 2 + choiceOffset);
    
} 
}
