/*
 * Immutable key compared by its exact text, so it works as a value key in maps. A null text makes
 * equals and hashCode throw NullPointerException.
 */
package net.dortevo.xctool;

public final class TextKey {

    public final String   text;
    
    public TextKey (final String text) {
        this.text   = text;
    }
    
    @Override
    public boolean equals( final Object other ) {
        if( this == other )
            return true;
        if( other == null )
            return false;
        if( getClass() != other.getClass() )
            return false; 

        final TextKey key = (TextKey) other;
        
        return text.compareTo( key.text ) == 0;
    }

    @Override
    public int hashCode(){
        return text.hashCode();
    }

}
