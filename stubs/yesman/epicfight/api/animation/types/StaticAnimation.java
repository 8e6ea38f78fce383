// Stand-in for the combat library's animation (not the real class): a length in ticks, and whether it is an
// action, which keeps its entity in action until it ends.
package yesman.epicfight.api.animation.types;

public record StaticAnimation(int length, boolean action) {
}
