/*
 * Turns Android key codes from remote controls and keyboards into a small set of navigation
 * actions. A static table pairs each key code with an action, with several codes sharing one
 * action, and fromKeyCode scans the table in order and returns the first match.
 */
package com.melverel.box.leanback;

import android.view.KeyEvent;

public class RemoteKeyMapper{
        public static enum KeyAction{
            None, LEFT, RIGHT,
            UP, DOWN,
            OK, BACK, MENU
        }
        /**
         * Each table row pairs one key code with the action it triggers.
         */
        int keyCode;
        KeyAction action;

        private static final RemoteKeyMapper[] keyMappings={
                new RemoteKeyMapper(KeyEvent.KEYCODE_DPAD_LEFT, KeyAction.LEFT),
                new RemoteKeyMapper(KeyEvent.KEYCODE_SOFT_LEFT, KeyAction.LEFT),
                new RemoteKeyMapper(KeyEvent.KEYCODE_DPAD_RIGHT, KeyAction.RIGHT),
                new RemoteKeyMapper(KeyEvent.KEYCODE_SOFT_RIGHT, KeyAction.RIGHT),
                new RemoteKeyMapper(KeyEvent.KEYCODE_DPAD_UP, KeyAction.UP),
                new RemoteKeyMapper(KeyEvent.KEYCODE_DPAD_DOWN, KeyAction.DOWN),
                new RemoteKeyMapper(KeyEvent.KEYCODE_DPAD_CENTER, KeyAction.OK),
                new RemoteKeyMapper(KeyEvent.KEYCODE_ENTER, KeyAction.OK),
                new RemoteKeyMapper(KeyEvent.KEYCODE_NUMPAD_ENTER, KeyAction.OK),
                new RemoteKeyMapper(KeyEvent.KEYCODE_BACK, KeyAction.BACK),
                new RemoteKeyMapper(KeyEvent.KEYCODE_ESCAPE, KeyAction.BACK),
                new RemoteKeyMapper(KeyEvent.KEYCODE_MENU, KeyAction.MENU)
        };

        public RemoteKeyMapper(int keyCode, KeyAction action){
            this.keyCode=keyCode;
            this.action=action;
        }

        /**
         * Does a linear search over the twelve rows; a code not in the table, such as a digit key,
         * returns KeyAction.None instead of null, so callers can compare without a null check.
         */
        public static KeyAction fromKeyCode(int keyCode){
            for(RemoteKeyMapper keymap:keyMappings){
                if(keymap.keyCode==keyCode) {
                    return keymap.action;
                }
            }
            return KeyAction.None;
        }
}
