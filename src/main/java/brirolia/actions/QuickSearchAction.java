/*
 * Runs an ad hoc search from words typed into a dialog. The words become a Report that matches a
 * song when its title, artist, album or file location contains every word. The report is placed in
 * the navigation tree under the quick search label, reusing an existing entry of that name, and is
 * then selected. Cancelling, or entering only spaces, does nothing.
 */
package brirolia.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TreeItem;

import brirolia.fx.scene.BriroLiaViewModel;
import brirolia.fx.scene.control.NavItem;
import brirolia.fx.scene.control.NavTreeItem;
import brirolia.model.report.MatchSet;
import brirolia.model.report.MatchType;
import brirolia.model.report.Report;
import brirolia.model.report.ReportField;
import brirolia.model.report.RuleType;
import brirolia.model.report.TextRule;

import toolbox.io.Resources;

public class QuickSearchAction implements EventHandler<ActionEvent> {

    private static final Logger LOGGER = Logger.getLogger(QuickSearchAction.class.getName());

    private BriroLiaViewModel viewModel;

    public QuickSearchAction(final BriroLiaViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void handle(final ActionEvent evt) {
        final List<String> patterns = promptPattern();
        if (patterns.isEmpty()) {
            return;
        }

        // For example, input "blue moon" gives the tokens "blue" and "moon". A song whose title
        // contains both matches, but one whose title contains only "blue" and whose artist
        // contains only "moon" does not, since both words must occur in one field.
        final Report report = createReport(patterns);
        final TreeItem<NavItem> treeItem = createNavTreeItem(report);

        // Clearing the selection first means a reused entry that is already selected is still set
        // anew rather than left as an unchanged value.
        Platform.runLater(() -> {
            viewModel.setSelectedTreeItem(null);
            viewModel.setSelectedTreeItem(treeItem);
        });
    }

    private Report createReport(List<String> patterns) {
        final Report report = new Report();
        report.setName(Resources.get("brirolia", "lbl_quick_search"));

        MatchSet matchSet = new MatchSet();
        // With Any, a song matches if at least one of the per-field sets below matches.
        matchSet.setMatchType(MatchType.Any);
        report.getConditions().add(matchSet);

        createMatchSet(matchSet, ReportField.TITLE, patterns);
        createMatchSet(matchSet, ReportField.ARTIST, patterns);
        createMatchSet(matchSet, ReportField.ALBUM, patterns);
        createMatchSet(matchSet, ReportField.FILE_LOCATION, patterns);

        return report;
    }

    private void createMatchSet(MatchSet parentMatchSet, ReportField field, List<String> patterns) {
        MatchSet matchSet = new MatchSet();
        // With All, every word must be contained in this one field.
        matchSet.setMatchType(MatchType.All);
        parentMatchSet.getConditions().add(matchSet);

        for (final String pattern : patterns) {
            final TextRule rule = new TextRule();
            rule.setField(field);
            rule.setRuleType(RuleType.Contains);
            rule.setText(pattern);
            matchSet.getRules().add(rule);
        }
    }

    private List<String> promptPattern() {
        final List<String> patterns = new ArrayList<>();

        final TextInputDialog dialog = new TextInputDialog(null);
        dialog.setTitle(Resources.get("brirolia", "lbl_quick_search"));
        dialog.setHeaderText(Resources.get("brirolia", "lbl_quick_search"));
        dialog.setContentText(Resources.get("brirolia", "lbl_containing_text"));
        Optional<String> result = dialog.showAndWait();

        if (result.isPresent()) {
            final String pattern = result.get().trim();
            if (pattern.length() > 0) {
                // Splits only on the space character, and runs of spaces yield no empty tokens;
                // tabs stay inside a token.
                final StringTokenizer st = new StringTokenizer(pattern, " ", false);
                while (st.hasMoreTokens()) {
                    patterns.add(st.nextToken());
                }
            }
        }

        return patterns;
    }

    private TreeItem<NavItem> createNavTreeItem(final Report report) {
        final NavItem navItem = new NavItem(report);
        final NavTreeItem newTreeItem = new NavTreeItem(navItem);

        // Only direct children of the root are checked, and names are compared ignoring case.
        for (final TreeItem<NavItem> treeItem : viewModel.getRootTreeItem().getChildren()) {
            if (treeItem.getValue().getName().equalsIgnoreCase(navItem.getName())) {
                // The existing entry keeps its report object and receives the new conditions, so
                // the freshly built NavTreeItem is dropped in this case.
                treeItem.getValue().getReport().getConditions().clear();
                treeItem.getValue().getReport().getConditions().addAll(report.getConditions());
                return treeItem;
            }
        }

        viewModel.getRootTreeItem().getChildren().add(newTreeItem);
        // Sorting follows the insertion so that the new entry takes its place among its siblings.
        viewModel.sort(viewModel.getRootTreeItem());

        return newTreeItem;
    }

}
