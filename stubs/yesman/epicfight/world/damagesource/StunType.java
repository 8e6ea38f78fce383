// Stand-in for the combat library's stun types (not the real class).
package yesman.epicfight.world.damagesource;

public enum StunType {
    NONE, SHORT, HOLD
}
