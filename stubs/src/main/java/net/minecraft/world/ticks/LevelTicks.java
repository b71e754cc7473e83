// Stand-in for Minecraft's LevelTicks: the scheduled ticks of one level, run in order when due.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class LevelTicks<T> {
	private final List<ScheduledTick<T>> ticks = new ArrayList<>();
	private long nextSubTickOrder;

	public void schedule(ScheduledTick<T> tick) {
		ticks.add(tick);
	}

	public void schedule(T type, BlockPos pos, long triggerTick) {
		schedule(new ScheduledTick<>(type, pos.immutable(), triggerTick, nextSubTickOrder++));
	}

	public boolean hasScheduledTick(BlockPos pos, T type) {
		return ticks.stream().anyMatch(tick -> tick.pos().equals(pos) && tick.type() == type);
	}

	public List<ScheduledTick<T>> all() {
		return List.copyOf(ticks);
	}

	public void clearArea(BoundingBox box) {
		ticks.removeIf(tick -> box.isInside(tick.pos()));
	}

	/** Copies the other level's ticks inside the box, moved by offset, keeping their trigger times. */
	public void copyAreaFrom(LevelTicks<T> other, BoundingBox box, Vec3i offset) {
		for (ScheduledTick<T> tick : List.copyOf(other.ticks)) {
			if (box.isInside(tick.pos())) {
				schedule(new ScheduledTick<>(tick.type(), tick.pos().offset(offset), tick.triggerTick(), nextSubTickOrder++));
			}
		}
	}

	/** Runs, in trigger order, every tick due by gameTime. */
	public void tick(long gameTime, BiConsumer<BlockPos, T> runner) {
		List<ScheduledTick<T>> due = new ArrayList<>();
		ticks.removeIf(tick -> tick.triggerTick() <= gameTime && due.add(tick));
		due.sort(Comparator.comparingLong(ScheduledTick<T>::triggerTick).thenComparingLong(ScheduledTick::subTickOrder));
		due.forEach(tick -> runner.accept(tick.pos(), tick.type()));
	}
}
