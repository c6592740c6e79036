/**
 * Boots the MIDlet headlessly, waits three seconds, starts it and checks the first attribute byte
 * is 0x38.
 */
public class MobileZXTest
{
    public void testRunsRomOnce() throws Exception
    {
	org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "MobileZX" });
	Thread.sleep(3000);
	MobileZX midlet = (MobileZX) org.microemu.MIDletBridge.getCurrentMIDlet();
	midlet.startApp();
	assert midlet.spectrum.mem[0x5800] == 0x38;
    }
}
