/*
 * Recognizes pipe-delimited tables for the commonmark parser. The factory accepts a one-line
 * paragraph containing "|" followed by a divider line whose alignments parse, then replaces the
 * paragraph parser with a TableBlockParser. That parser keeps every following line containing "|"
 * as a raw body row, and parseInlines later builds a TableHead with one header row plus a
 * TableBody, running each cell's trimmed text through the inline parser via a Callback. The header
 * fixes the column count and the divider supplies alignments.
 */
package app.table;

import org.commonmark.ext.gfm.tables.TableBody;
import org.commonmark.ext.gfm.tables.TableCell;
import org.commonmark.ext.gfm.tables.TableHead;
import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.ext.gfm.tables.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.commonmark.node.Block;
import org.commonmark.node.Node;

import org.commonmark.parser.block.BlockContinue;
import org.commonmark.parser.InlineParser;
import org.commonmark.parser.SourceLine;
import org.commonmark.parser.SourceLines;
import org.commonmark.parser.block.AbstractBlockParser;
import org.commonmark.parser.block.AbstractBlockParserFactory;
import org.commonmark.parser.block.BlockStart;
import org.commonmark.parser.block.MatchedBlockParser;
import org.commonmark.parser.block.ParserState;

import plugin.Callback;

public class TableBlockParser extends AbstractBlockParser {

    private final TableBlock block = new TableBlock();
    /**
     * Raw body lines; the divider line is kept out by firstLine in addLine.
     */
    private final List<CharSequence> rows = new ArrayList<>();
    private boolean firstLine = true;
    private final List<TableCell.Alignment> alignments;
    private final List<String> headerCells;

    /**
     * ":-:" gives CENTER, ":-" LEFT, "-:" RIGHT, and a plain "-" gives null, meaning no alignment.
     */
    private static TableCell.Alignment toAlignment(boolean left, boolean right) {
        if (left && right) {
            return TableCell.Alignment.CENTER;
        } else if (left) {
            return TableCell.Alignment.LEFT;
        } else if (right) {
            return TableCell.Alignment.RIGHT;
        } else {
            return null;
        }
    }

    /**
     * Columns beyond the divider's alignment list get no alignment; the trimmed text goes to the
     * callback, which parses its inlines into the cell.
     */
    private TableCell createCell(String content, int column, Callback includeCallback) {
        final TableCell cell = new TableCell();
        if (column < alignments.size()) {
            cell.setAlignment(alignments.get(column));
        }

        includeCallback.onResult(content.trim(), cell);
        return cell;
    }


    /**
     * Scans a divider left to right: spaces and tabs are skipped, at most one bar may stand
     * between cells, and each cell is an optional colon, one or more dashes, then an optional
     * colon. Null results for any other character, two bars with only whitespace between them, a
     * cell with no dash, or no bar at all. Trace: "| :-- | --: |" gives [LEFT, RIGHT].
     */
    private static List<TableCell.Alignment> parseAlignments(CharSequence s) {
        int pos = 0;
        boolean foundBar = false;
        int pendingBars = 0;
        boolean foundDash;
        boolean leftColon;
        boolean rightColon;
        List<TableCell.Alignment> alignments = new ArrayList<>();

        while (pos < s.length()) {
            switch (s.charAt(pos)) {
                case ' ':
                case '\t':
                    pos++;
                    // ignore
                    break;

                case '|':
                    foundBar = true;
                    pos++;
                    pendingBars++;
                    if (pendingBars > 1) {
                        return null;
                    }
                    break;

                case '-':
                case ':':
                    // For example "-- --" is rejected here: after the first cell no bar was seen
                    // before the second dash.
                    if (pendingBars == 0 && !alignments.isEmpty()) {
                        // Need a | between cells
                        return null;
                    }

                    foundDash = false;
                    leftColon = false;
                    rightColon = false;

                    if (s.charAt(pos) == ':') {
                        leftColon = true;
                        pos++;
                    }

                    while (pos < s.length() && s.charAt(pos) == '-') {
                        foundDash = true;
                        pos++;
                    }

                    // A lone colon, as in "|:|", has no dash and rejects the whole line.
                    if (!foundDash) {
                        return null;
                    }

                    if (pos < s.length() && s.charAt(pos) == ':') {
                        rightColon = true;
                        pos++;
                    }

                    alignments.add(toAlignment(leftColon, rightColon));
                    pendingBars = 0;
                    break;

                default:
                    return null;
            }
        }

        if (!foundBar) {
            // Need at least one | to recognize this as a table
            return null;
        }

        return alignments;
    }

    /**
     * Trims the line, drops one leading bar, then splits on unescaped bars; "\|" becomes a literal
     * bar and other backslashes are kept. A trailing bar closes the last cell without adding an
     * empty one: "| a | b |" gives [" a ", " b "] and "a|b" gives ["a", "b"]. Spaces are kept;
     * createCell trims them.
     */
    private static List<String> splitCells(CharSequence line) {
        String row = line.toString().trim();
        if (row.startsWith("|")) {
            row = row.substring(1);
        }
        List<String> cells = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.length(); i++) {
            char c = row.charAt(i);
            switch (c) {
                case '\\':
                    if (i + 1 < row.length() && row.charAt(i + 1) == '|') {
                        // Pipes are allowed to be escaped inside tables: \| doesn't start a new cell but instead is part of the cell.
                        sb.append('|');
                        i++;
                    } else {
                        sb.append('\\');
                    }
                    break;
                case '|':
                    cells.add(sb.toString());
                    sb.setLength(0);
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        if (sb.length() > 0) {
            cells.add(sb.toString());
        }
        return cells;
    }

    @Override
    public BlockContinue tryContinue(ParserState state) {
        // Any line with a "|" anywhere in its content continues the table; the first line without
        // one ends it.
        if(state.getLine().getContent().toString().contains("|"))
            return BlockContinue.atIndex(state.getIndex());
        else {
            return BlockContinue.none();
        }
    }

    @Override
    public void parseInlines(InlineParser inlineParser) {
        // Each cell string is wrapped as a single SourceLine with no source span and its inlines
        // are parsed straight into the given cell node.
        Callback includeCallback = (content, node) -> inlineParser.parse(SourceLines.of(SourceLine.of(content, null)), node);
        // Every body row is made exactly this wide: short rows are padded with empty cells and
        // extra cells are dropped, e.g. header "a|b" with row "1|2|3" keeps 1 and 2.
        int columnCount = headerCells.size();
        {
            Node head = new TableHead();
            block.appendChild(head);

            Node row = new TableRow();
            head.appendChild(row);

            for (int i = 0; i < columnCount; i++) {
                TableCell cell = createCell(headerCells.get(i), i, includeCallback);
                cell.setHeader(true);
                row.appendChild(cell);
            }
        }

        Node body = null;

        for (CharSequence rowLine : rows) {
            List<String> cells = splitCells(rowLine);
            Node row = new TableRow();

            for (int i = 0; i < columnCount; i++) {
                String cell = (i < cells.size()) ? cells.get(i) : "";
                row.appendChild(createCell(cell, i, includeCallback));
            }

            // The body is appended only once a row exists, so a table with just header and divider
            // has a head and no TableBody.
            if (body == null) {
                body = new TableBody();
                block.appendChild(body);
            }
            body.appendChild(row);
        }
    }

    @Override
    public boolean canHaveLazyContinuationLines() {
        return true;
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public void addLine(SourceLine line) {
        CharSequence content = line.getContent();
        if (firstLine) {
            firstLine = false;
        } else {
            rows.add(content);
        }
    }

    public static class TableBlockFactory extends AbstractBlockParserFactory {
        @Override
        public BlockStart tryStart(ParserState state, MatchedBlockParser matchedBlock) {
            CharSequence line = state.getLine().getContent();
            CharSequence paragraph = matchedBlock.getParagraphLines().getContent();
                if (paragraph != null && paragraph.toString().contains("|") && !paragraph.toString().contains("\n")) {
                    List<TableCell.Alignment> alignments = parseAlignments(line.subSequence(state.getIndex(), line.length()));
                    if (alignments != null && !alignments.isEmpty()) {
                        List<String> headerCells = splitCells(paragraph);
                        // Make sure the divider row has at least as many columns as the header row
                        if (alignments.size() >= headerCells.size()) {
                            // Replacing the active parser drops the paragraph, so the header line
                            // is not also emitted as a paragraph.
                            return BlockStart.of((new TableBlockParser(alignments, headerCells))).atIndex(state.getIndex()).replaceActiveBlockParser();
                        }
                    }
                }
            return BlockStart.none();
        }
    }

    private TableBlockParser(List<TableCell.Alignment> alignments, List<String> headerCells) {
        this.alignments = alignments;
        this.headerCells = headerCells;
    }
}
