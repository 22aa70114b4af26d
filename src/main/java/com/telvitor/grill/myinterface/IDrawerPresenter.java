/*
 * Contract for getting an instance and dispatching events by type and position.
 */
package com.telvitor.grill.myinterface;

public interface IDrawerPresenter {

    IDrawerPresenter getInstance();

    void dispatchEvent(int type, int position);
}
