/*
 * Drives a native z80ex Z80 core over a 64 KB Java memory array reached through callbacks. The
 * loaders fill ROM, then RAM and registers from a snapshot; execute starts a thread that steps the
 * CPU in frames, interrupts after each, and requests repaints that paint decodes from screen
 * memory.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public class Spectrum extends Canvas
{
    public int refreshRate;
    public int sleepHack;
    byte[] mem = new byte[65536];
    Color[] palette = new Color[16];

    // JNA drops the arguments past these, so Read serves three callbacks and Write two
    interface Read extends Callback
    {
	byte read(Pointer cpu, short addr);
    }

    interface Write extends Callback
    {
	void write(Pointer cpu, short addr, byte value);
    }

    Read memRead = (cpu, addr) -> mem[addr & 0xFFFF];
    Read idle = (cpu, addr) -> (byte) 0xFF;
    Write memWrite = (cpu, addr, value) ->
    {
	// Only addresses from 0x4000 up are written, so the ROM area stays read-only.
	if ((addr & 0xC000) != 0)
	    mem[addr & 0xFFFF] = value;
    };
    Write ignore = (cpu, addr, value) -> { };
    Pointer cpu = z80ex_create(memRead, null, memWrite, null, idle, null, ignore, null, idle, null);
    Thread thread = new Thread(() ->
    {
	try
	{
	    for (int frame = 1;; frame++)
	    {
		// Steps until at least 69888 cycles have passed; the last step may overshoot that count.
		for (int t = 0; t < 69888; t += z80ex_step(cpu));
		z80ex_int(cpu);
		// Repaints every refreshRate-th frame, so refreshRate must be nonzero.
		if (frame % refreshRate == 0)
		    repaint();
		Thread.sleep(sleepHack);
	    }
	}
	catch (InterruptedException e)
	{
	}
    });

    static
    {
	Native.register("z80ex");
    }

    static native Pointer z80ex_create(Read mread, Pointer a, Write mwrite, Pointer b, Read pread, Pointer c, Write pwrite, Pointer d, Read intread, Pointer e);
    static native int z80ex_step(Pointer cpu);
    static native int z80ex_int(Pointer cpu);
    static native void z80ex_set_reg(Pointer cpu, int reg, short value);

    public Spectrum(MIDlet midlet)
    {
	for (int i = 0; i < 16; i++)
	{
	    int on = i < 8 ? 205 : 255;
	    // Bit 1 gives red, bit 2 green, bit 0 blue and bit 3 full brightness: i=10 yields
	    // (255,0,0).
	    palette[i] = new Color((i >> 1 & 1) * on, (i >> 2 & 1) * on, (i & 1) * on);
	}
    }

    public void loadROM(String name, InputStream is) throws Exception
    {
	new DataInputStream(is).readFully(mem, 0, 0x4000);
    }

    public void loadSnapshot(String name, InputStream is, int snapshotLength) throws Exception
    {
	// Offsets in z80ex's register order; PC is read at SP
	int[] offsets = { 21, 13, 11, 9, 7, 5, 3, 1, 17, 15, 23, 23, 0, 20, 20, 25, 19, 19 };
	byte[] header = new byte[27];
	DataInputStream in = new DataInputStream(is);
	in.readFully(header);
	in.readFully(mem, 0x4000, 0xC000);
	for (int r = 0; r < 18; r++)
	{
	    int v = word(header, offsets[r]);
	    // Entry 10 takes the word stored at the address in header word 23, entry 11 that address
	    // plus 2, and entries 16 and 17 bit 2 of header word 19.
	    z80ex_set_reg(cpu, r, (short) (r == 10 ? word(mem, v) : r == 11 ? v + 2 : r > 15 ? v >> 2 & 1 : v));
	}
    }

    static int word(byte[] b, int i)
    {
	// Little-endian: bytes 0x34, 0x12 give 0x1234.
	return b[i] & 0xFF | (b[i + 1] & 0xFF) << 8;
    }

    public void execute()
    {
	if (!thread.isAlive())
	    thread.start();
    }

    protected void paint(Graphics g)
    {
	int w = getWidth(), h = getHeight();
	int[] rgb = new int[w * h];
	for (int i = 0; i < w * h; i++)
	{
	    int x = i % w * 256 / w, y = i / w * 192 / h;
	    int attr = mem[0x5800 + y / 8 * 32 + x / 8];
	    // Bitmap rows are interleaved, so y=8 maps to row 1 at offset 32; shifting by x&7 brings
	    // the pixel's bit to 0x80.
	    int ink = mem[0x4000 + (y & 0xC0 | (y & 7) << 3 | y >> 3 & 7) * 32 + x / 8] << (x & 7) & 0x80;
	    // Ink uses attribute bits 0-2, paper bits 3-5, and attribute bit 6 supplies the bright
	    // bit.
	    Color c = palette[(ink != 0 ? attr : attr >> 3) & 7 | attr >> 3 & 8];
	    rgb[i] = c.R << 16 | c.G << 8 | c.B;
	}
	g.drawRGB(rgb, 0, w, 0, 0, w, h, false);
    }
}
