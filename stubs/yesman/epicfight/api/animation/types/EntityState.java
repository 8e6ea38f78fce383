// Stand-in for the combat library's entity state (not the real class).
package yesman.epicfight.api.animation.types;

public record EntityState(boolean inaction, boolean canBasicAttack) {
}
