/*
 * Immutable float width and height pair with value equality, a hash built from both bit patterns,
 * and a text form such as 3.0x4.0.
 */
package app.geometry;

public class Size2
{
    private final float width;
    private final float height;

    public Size2(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public float getHeight()
    {
        return height;
    }

    public float getWidth()
    {
        return width;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null)
            return false;
        if (this == other)
            return true;

        if (other instanceof Size2)
        {
            Size2 size = (Size2)other;
            // Compares with float ==, so a size holding NaN equals only its own instance, which
            // the identity check above catches.
            return width == size.width && height == size.height;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // XOR of the raw bits is symmetric, so swapping the dimensions gives the same hash, as 3x4
        // and 4x3 do.
        return Float.floatToIntBits(width) ^ Float.floatToIntBits(height);
    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }
}
