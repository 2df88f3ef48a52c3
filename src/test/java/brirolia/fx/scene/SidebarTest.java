/*
 * Checks that the navigation tree survives a save and a load. One view model builds a folder
 * holding a playlist and a report with one rule of each of four kinds, stores columns on the
 * playlist and saves the tree. A fresh view model then loads it, and the test compares names,
 * expansion, tracks, columns and each rule's values. The loaded rules are returned out of the FX
 * callable and checked outside it. A second FX step wraps the loaded equality rule in a rule
 * editor, switches its field and checks the value the converted rule carries.
 */
package brirolia.fx.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TreeItem;

import org.junit.jupiter.api.Test;

import ntag.fx.scene.control.tableview.TagFileTableColumn;
import ntag.fx.scene.control.tableview.TagFileTableColumn.ColumnType;
import ntag.model.AudioFormat;

import brirolia.TestFiles;
import brirolia.fx.scene.control.NavItem;
import brirolia.fx.scene.control.NavTreeItem;
import brirolia.fx.scene.control.ReportRuleEditor;
import brirolia.io.BriroLiaProperties;
import brirolia.model.Playlist;
import brirolia.model.report.ChronoRule;
import brirolia.model.report.EqualityRule;
import brirolia.model.report.MatchSet;
import brirolia.model.report.NumberRule;
import brirolia.model.report.Report;
import brirolia.model.report.ReportField;
import brirolia.model.report.Rule;
import brirolia.model.report.RuleType;
import brirolia.model.report.TextRule;

class SidebarTest {

	@Test
	void treeWithItsReportsPlaylistsAndColumnsSurvivesSidebarXml() throws Exception {
		TestFiles.fx();
		List<Rule> loaded = TestFiles.onFx(() -> {
			// the main window's controller listens to the selection before the tree is sorted
			BriroLiaViewModel viewModel = new BriroLiaViewModel(new BriroLiaProperties());
			viewModel.setSelectedTreeItemListener((value, oldItem, newItem) -> { });
			Playlist playlist = new Playlist("Mix");
			playlist.getTracks().add("/music/a.mp3");
			Report report = new Report();
			report.setName("Recent");
			MatchSet set = new MatchSet();
			// Each rule goes through rule(), so all four carry RuleType.Is and their own field.
			// The casts that follow rely on the rules sitting at the index order they were added
			// in.
			set.getRules().addAll(List.of(rule(new TextRule(), ReportField.ARTIST), rule(new NumberRule(), ReportField.YEAR),
					rule(new ChronoRule(), ReportField.ADDED), rule(new EqualityRule(), ReportField.VBR)));
			((TextRule) set.getRules().get(0)).setText("abba");
			((NumberRule) set.getRules().get(1)).setFromValue(1999);
			((ChronoRule) set.getRules().get(2)).setStartDate(LocalDate.of(2020, 1, 31));
			((EqualityRule) set.getRules().get(3)).setBool(true);
			report.getConditions().add(set);
			// The folder is built with true as the second NavItem argument, and the loaded copy is
			// expected to report isExpanded() as true.
			NavTreeItem group = new NavTreeItem(new NavItem("Favourites", true));
			NavTreeItem playlistItem = new NavTreeItem(playlist);
			group.getChildren().addAll(playlistItem, new NavTreeItem(report));
			viewModel.getRootTreeItem().getChildren().add(group);

			// the playlist keeps the columns shown while it was selected
			viewModel.restoreVisibleColumns(playlistItem.getValue());
			viewModel.getColumns().add(new TagFileTableColumn(ColumnType.ALBUM, 120));
			viewModel.saveVisibleColumns(playlistItem.getValue());
			// The columns are saved onto the playlist before the tree is written, and the restored
			// playlist is expected to carry them.
			viewModel.saveRootTreeItem();

			// A second view model reads back what the first saved, and only its side is inspected
			// from here on.
			BriroLiaViewModel restored = new BriroLiaViewModel(new BriroLiaProperties());
			restored.setSelectedTreeItemListener((value, oldItem, newItem) -> { });
			restored.loadRootTreeItem();
			// Children are read by index: the folder is first under the root, the playlist is at 0
			// and the report at 1, in the order they were added.
			TreeItem<NavItem> favourites = restored.getRootTreeItem().getChildren().get(0);
			assertEquals("Favourites", favourites.getValue().getName());
			assertTrue(favourites.isExpanded());
			NavItem mix = favourites.getChildren().get(0).getValue();
			NavItem recent = favourites.getChildren().get(1).getValue();
			assertEquals(List.of("/music/a.mp3"), mix.getPlaylist().getTracks());
			restored.restoreVisibleColumns(mix);
			assertEquals(ColumnType.ALBUM, restored.getColumns().get(restored.getColumns().size() - 1).getType());
			assertEquals("Recent", recent.getName());
			return recent.getReport().getConditions().get(0).getRules();
		});
		// Comparing classes in order checks that each rule comes back as its own subtype and in
		// its original position.
		assertEquals(List.of(TextRule.class, NumberRule.class, ChronoRule.class, EqualityRule.class),
				loaded.stream().map(Object::getClass).collect(Collectors.toList()));
		assertEquals("abba", ((TextRule) loaded.get(0)).getText());
		assertEquals(1999, ((NumberRule) loaded.get(1)).getFromValue());
		assertEquals(LocalDate.of(2020, 1, 31), ((ChronoRule) loaded.get(2)).getStartDate());
		assertEquals(true, ((EqualityRule) loaded.get(3)).getBool());
		// Only the last rule's type and field are checked; rule() set them to Is and VBR.
		assertEquals(RuleType.Is, loaded.get(3).getRuleType());
		assertEquals(ReportField.VBR, loaded.get(3).getField());

		// a field the user switches to in the rule editor starts from its own default value
		Rule format = TestFiles.onFx(() -> {
			// The editor is built around the model although its reference is dropped. After the
			// field switches from VBR to AUDIOFORMAT, the converted EqualityRule is expected to
			// hold MP3 rather than anything carried over from the boolean.
			RuleViewModel model = new RuleViewModel(loaded.get(3));
			new ReportRuleEditor(new ArrayList<>(), model);
			model.setField(ReportField.AUDIOFORMAT);
			return model.toRule();
		});
		assertEquals(AudioFormat.MP3, ((EqualityRule) format).getAudioFormat());
	}

	/**
	 * Sets the field and RuleType.Is on the given rule and returns the same instance, so it can be
	 * used inline inside List.of.
	 */
	private static Rule rule(Rule rule, ReportField field) {
		rule.setField(field);
		rule.setRuleType(RuleType.Is);
		return rule;
	}
}
