// Stand-in for Jade's SmoothScrollableList (Jade is not served by any registry), written from the mod's call
// sites: a ContainerObjectSelectionList whose mouse wheel sets a target that tickSmoothScroll moves the
// scroll amount towards, half the remaining distance each call.
package snownee.jade.gui.config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.util.Mth;

public abstract class SmoothScrollableList<E extends ContainerObjectSelectionList.Entry<E>> extends ContainerObjectSelectionList<E> {
	private double targetScroll;

	public SmoothScrollableList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
		super(minecraft, width, height, y, itemHeight);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (!visible) {
			return false;
		}
		targetScroll = Mth.clamp(targetScroll - scrollY * itemHeight / 2.0, 0, maxScrollAmount());
		return true;
	}

	public void tickSmoothScroll() {
		double target = Mth.clamp(targetScroll, 0, maxScrollAmount());
		double current = scrollAmount();
		if (current == target) {
			return;
		}
		double next = current + (target - current) / 2;
		setScrollAmount(Math.abs(target - next) < 0.5 ? target : next);
	}
}
