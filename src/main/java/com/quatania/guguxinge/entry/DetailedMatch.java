/*
 * Adds an Organizer reference, null until set, to everything Match holds.
 */
package com.quatania.guguxinge.entry;

public class DetailedMatch extends Match {
    private Organizer organizer;

    public Organizer getOrganizer() {
        return organizer;
    }

    public void setOrganizer(Organizer organizer) {
        this.organizer = organizer;
    }
}
