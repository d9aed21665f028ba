/*
 * Implements the remote GpsLoggerService stub by forwarding each call to the GPSService it wraps,
 * reading several of its fields directly instead of through methods.
 */
package com.galletor.traverous.services;

import android.location.Location;

import app.traverous.remote.GpsLoggerService;

class GpsServiceBinder extends GpsLoggerService.GpsLoggerServiceStub {

    final GPSService service;

    GpsServiceBinder(GPSService service) {
        this.service = service;
    }

    @Override
    public void startJourney(String journeyName, String journeyId, String journeyDescription) {
        // The description goes into the third argument, the same slot startJourneyDetailed fills
        // with a user id, and the group id is null.
        service.startLogging(journeyId, journeyName, journeyDescription, null);
    }

    @Override
    public void startJourneyDetailed(String journeyId, String journeyName, String journeyUserId, String groupId) {
        service.startLogging(journeyId, journeyName, journeyUserId, groupId);
    }

    @Override
    public void pauseLogging() {
        service.pauseLogging();
    }

    @Override
    public long getPointCount(String journeyId) {
        // Loading the requested journey first means this query also changes which journey the
        // service has loaded.
        service.loadJourney(journeyId);
        return service.countPoints();
    }

    @Override
    public Location getLastLocation() {
        return service.getLastLocation();
    }

    @Override
    public float getSpeed() {
        return service.speed;
    }


    /**
     * Does nothing; the argument is ignored.
     */
    @Override
    public void setJourneyName(String journeyId) {
    }

    @Override
    public int getState() {
        return service.loggingState;
    }

    @Override
    public boolean isRecording() {
        return service.isRecording();
    }

    @Override
    public long getElapsedTime() {
        return service.elapsedTime;
    }

    @Override
    public long getDistance() {
        // Distance is recomputed before it is read, so callers get a current value.
        service.updateDistance();
        return service.distance;
    }

    @Override
    public void stopLogging() {
        service.stopLogging();
    }
}
