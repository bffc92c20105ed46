package de.ixvimex.straightpoolsheet.data;

/**
 * Single file entry for open dialog
 */
public class OpenFileEntry {
    private String name;
    /**
     * Drawable resource id; FileEntryAdapter passes it to ImageView.setImageResource.
     */
    private int icon;
    private EntryType entryType;

    public enum EntryType {NavigateUp, Directory, File}

    /**
     * Initialize entry
     * @param name File/directory name
     * @param icon Reference to icon
     * @param entryType Entry type
     */
    public OpenFileEntry(String name, int icon, EntryType entryType) {
        this.name = name;
        this.icon = icon;
        this.entryType = entryType;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public EntryType getEntryType() {
        return entryType;
    }
}
