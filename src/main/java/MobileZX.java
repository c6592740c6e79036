/*
 * Sets up a MIDlet that runs a Spectrum emulator. The constructor creates the Spectrum with this
 * MIDlet and then calls readParameters, which sets fixed emulator options and loads a bundled ROM
 * and a bundled snapshot from resources. When the platform calls startApp, the emulator becomes
 * the current display and its execute method is called.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MobileZX extends MIDlet
{
    Spectrum spectrum = null;
    Thread thread = null;
    Display display = Display.getDisplay(this);

    public MobileZX() throws Exception
    {
        /* it creates a new spectrum object and loads the bundled rom and
         * snapshot
         */
        spectrum = new Spectrum(this);
	// Spectrum must already exist here, because readParameters writes its fields and calls its
	// loaders.
	readParameters();
        System.out.println("Constructor executed!");
    }
    
    public void startApp()
    {
        System.out.println("StartApp executed!");

	if(spectrum != null)
	{
	    display.setCurrent(spectrum);
	    System.out.println("Executing spectrum java emulator");
	    // Spectrum is made the current display before execute runs.
	    spectrum.execute();
	}
    }
    

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        System.out.println("DestroyApp executed!");
    }

    public void pauseApp()
    {
        System.out.println("PauseApp executed!");
    }



public void readParameters() throws Exception
    {
        String romName = "./spectrum.rom";
        
        // Fixed settings instead of reading them from a configuration
	spectrum.refreshRate = 1;
	spectrum.sleepHack = 0;

        // Load the rom
        InputStream is = this.getClass().getResourceAsStream(romName);
        spectrum.loadROM(romName, is);
        is.close();

	String snapshotName = "./endur48.sna";
	is = this.getClass().getResourceAsStream(snapshotName);
        // The snapshot length passed is whatever the stream's available() reports.
        spectrum.loadSnapshot(snapshotName, is,is.available() );
        is.close();        
        
    }
	

}
