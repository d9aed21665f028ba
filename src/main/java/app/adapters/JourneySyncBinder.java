/*
 * Answers the JourneySyncStatus stub's queries from the owner JourneySyncAdapter. It reads
 * currentJourney on every call rather than keeping a copy, so each answer reflects the journey set
 * at that moment.
 */
package app.adapters;

import app.traverous.remote.JourneySyncStatus;

/**
 * Reports sync state for the owner's current journey.
 */
class JourneySyncBinder extends JourneySyncStatus.JourneySyncServiceStub
{
    final JourneySyncAdapter owner;

    JourneySyncBinder(JourneySyncAdapter owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public String getCurrentJourney()
    {
        // Returns null when no journey is active, and otherwise its Parse object id.
        if(owner.currentJourney == null)
        {
            return(null);
        }

        return(owner.currentJourney.getParseObjectId());
    }

    @Override
    public String getSyncStatus()
    {
        // Always null.
        return(null);
    }
}
