/*
 * Holds a package-visible id and ttl pair, both set by the constructor.
 */
package main;

public final class SpriteEntry
{
    int id = 0;
    int ttl = 0;

    public SpriteEntry(SpriteManager spriteManager,
                       int id, int ttl)
    {
       this.id = id;
       this.ttl = ttl;
    }
}
