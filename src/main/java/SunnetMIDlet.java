/*
 * MIDlet that moves between the menu canvas, a game screen and an exit prompt. startApp takes the
 * display, creates the flash screen and the menu canvas, then shows the menu. showGame builds a
 * new GameScreen on each call, starts either a new game or restored progress depending on
 * continues, and shows it. destroyApp only shows a question alert. The real shutdown happens in
 * commandAction once either command is chosen on that alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class SunnetMIDlet extends MIDlet implements CommandListener
{
    public Display display;
    public KeyCanvas sunnetCanvas;
    public GameScreen gameCanvas;
    private Alert alert;
    /**
     * Read by showGame to choose between a new game and loading saved progress.
     */
    public static boolean continues = false;
    public static FlashScreen sunnetFlash;

    public void startApp()
    {
        
        display = Display.getDisplay(this);
        sunnetFlash = new FlashScreen(this);
        // MIDP calls startApp again after a pause, so each resume builds a new menu canvas and
        // flash screen.
        init();
        showMenu();
    }

    public void init()
    {
        sunnetCanvas = new KeyCanvas(this);
    }

    public void showGame()
    {
        if (gameCanvas != null)
        {
            // The previous screen is dropped, not stopped, before a new one replaces it.
            gameCanvas = null;
        }
        gameCanvas = new GameScreen(this);

        if (!continues)
        {
            // A new game starts with lives available at the screen's startLevel.
            gameCanvas.hasLives = true;
            gameCanvas.level = gameCanvas.startLevel;
        }
        else
        {
            gameCanvas.loadProgress();
            // loadProgress must run first so that savedMode and setMode use the restored mode
            // rather than the default.
            gameCanvas.savedMode = gameCanvas.mode;
            gameCanvas.setMode(gameCanvas.mode);
        }
        // The game is started before it becomes the current displayable.
        gameCanvas.start();

        display.setCurrent(gameCanvas);
    }

    public void showMenu()
    {
        display.setCurrent(sunnetCanvas);
    }

    public void pauseApp()
    {
         Runtime.getRuntime().gc();
    }

    public void destroyApp(boolean unconditional)
    {
        try
        {
            // With Alert.FOREVER the alert waits for a command, so destroyApp returns without
            // ending the MIDlet.
            alert = new Alert("Bạn có muốn tải thêm game khác không?");
            alert.addCommand(new Command("Ok", Command.OK, 0));
            alert.addCommand(new Command("Cancel", Command.CANCEL, 0));
            alert.setCommandListener(this);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
        catch (Exception e)
        {
        }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        try
        {
            if (displayable == alert)
            {
                // Only OK opens the platform request, and its failure is ignored; both commands
                // continue to the cleanup below and to notifyDestroyed.
                if (command.getCommandType() == Command.OK)
                {
                    try
                    {
                        platformRequest("http://games.example");
                    }
                    catch (Exception e)
                    {
                    }
                }
                display = null;
                if (sunnetFlash != null)
                {
                    // The flash screen is deactivated and released before the MIDlet reports
                    // itself destroyed.
                    sunnetFlash.active = false;
                    sunnetFlash = null;
                }
                Runtime.getRuntime().gc();
                notifyDestroyed();
            }
        }
        catch (Exception e)
        {
        }
    }
}
