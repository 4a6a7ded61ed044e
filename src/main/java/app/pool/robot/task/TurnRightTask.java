/*
 * Mirrors the left-turn task: each time the timer fires, it calls turnRight on the stored
 * ControllerModel from the timer's background thread.
 */
package app.pool.robot.task;

import androidx.fragment.app.Fragment;

import app.ble.ControllerModel;

import java.util.TimerTask;

/**
 * Sends one turn right each time the timer runs it. The fragment holding the button is taken for
 * the caller's sake.
 */
public class TurnRightTask extends TimerTask {

    public ControllerModel controllerModel;

    public TurnRightTask(Fragment fragment, ControllerModel controllerModel) {
        this.controllerModel = controllerModel;
    }

    @Override
    public void run() {
        controllerModel.turnRight();
    }
}
