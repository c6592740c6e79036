/**
 * Holds one colour as three public integer red, green and blue components.
 */
public class Color
{
    public int R;
    public int G;
    public int B;
  
    public Color(int r, int g, int b)
    {
        R = r;
	G = g;
	B = b;
    }
}
