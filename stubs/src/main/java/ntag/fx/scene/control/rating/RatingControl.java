package ntag.fx.scene.control.rating;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Stand-in for the outside library ntag: five stars showing a rating from 0 to 10. Clicking star
 * i sets the rating to 2 * i; star i is filled when the rating is at least 2 * i - 1.
 */
public class RatingControl extends HBox {
	private final IntegerProperty rating = new SimpleIntegerProperty(this, "rating", 0);
	private final Label[] stars = new Label[5];

	public RatingControl() {
		for (int i = 0; i < stars.length; i++) {
			final int value = 2 * (i + 1);
			stars[i] = new Label();
			stars[i].setOnMouseClicked(event -> setRating(value));
			getChildren().add(stars[i]);
		}
		rating.addListener((observable, oldValue, newValue) -> redraw());
		redraw();
	}

	public IntegerProperty ratingProperty() {
		return rating;
	}

	public int getRating() {
		return rating.get();
	}

	public void setRating(int value) {
		rating.set(value);
	}

	private void redraw() {
		for (int i = 0; i < stars.length; i++) {
			stars[i].setText(getRating() >= 2 * (i + 1) - 1 ? "\u2605" : "\u2606");
		}
	}
}
