/*
 * Created with the no-argument constructor; any two instances are interchangeable.
 */
package app.model;

/**
 * Has no fields, so instances carry nothing beyond their type.
 */
public class CarouselLoadMoreEvent {
    public CarouselLoadMoreEvent() {}
}
