/*
 * MIDlet wrapper around a JollyCanvas: the canvas is built once, then shown and started on each
 * start, and on destroy its game thread field is cleared and records saved before exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class main extends MIDlet {
  public boolean enabled=false;
  private Display display;
  private JollyCanvas screen;
  public main()
    {
       screen = new JollyCanvas(this);
    }
  public void startApp() throws MIDletStateChangeException
    {
      // The display is fetched only once, since MIDP may call startApp again after a pause.
      if (display == null)
          display = Display.getDisplay(this);
      display.setCurrent(screen);
      screen.start();
   }
 public void pauseApp()
   {
   }
 public void destroyApp(boolean uncond)
   {
      screen.gameThread = null; 
      screen.saveRecords();
      notifyDestroyed();
   }

}
