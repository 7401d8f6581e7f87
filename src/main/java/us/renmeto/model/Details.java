/*
 * Holds one item's descriptive fields in a mutable object that is filled and read through plain
 * accessors. No accessor validates its input, so until a setter runs, the strings read as null,
 * the numbers as zero and the flags as false.
 */
package us.renmeto.model;

/**
 * Declared final, along with every accessor, so subclasses cannot change how the fields are stored
 * or read.
 */
public final class Details{
    private String name;
    private String label;
    private String summary;
    private int count;
    private String url;
    private String path;
    private String version;
    private double rating;
    private long timestamp;
    private String category;
    private boolean selected;
    private boolean visible;
    private boolean locked;

    public final String getName(){
        return name;
    }

    /**
     * Stores the string as given, including null or empty values; the other string setters behave
     * the same way.
     */
    public final void setName(String name){
        this.name = name;
    }

    public final String getLabel(){
        return label;
    }

    public final void setLabel(String label){
        this.label = label;
    }

    public final String getSummary(){
        return summary;
    }

    public final void setSummary(String summary){
        this.summary = summary;
    }

    public final void setCount(int count){
        this.count = count;
    }

    public final void setUrl(String url){
        this.url = url;
    }

    public final String getPath(){
        return path;
    }

    public final void setPath(String path){
        this.path = path;
    }

    public final String getVersion(){
        return version;
    }

    public final void setVersion(String version){
        this.version = version;
    }

    public final double getRating(){
        return rating;
    }

    /**
     * Any double is accepted, including negative or NaN values, since no range is enforced here.
     */
    public final void setRating(double rating){
        this.rating = rating;
    }

    public final String getCategory(){
        return category;
    }

    public final void setCategory(String category){
        this.category = category;
    }

    /**
     * Any long is stored unchanged, including zero or negative values.
     */
    public final void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public final long getTimestamp(){
        return timestamp;
    }

    public final boolean isSelected(){
        return selected;
    }

    public final void setSelected(boolean selected){
        this.selected = selected;
    }

    public final boolean isVisible(){
        return visible;
    }

    public final void setLocked(boolean locked){
        this.locked = locked;
    }

    public final boolean isLocked(){
        return locked;
    }
}
