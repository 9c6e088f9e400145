package app.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.ext.gfm.tables.TableCell;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableBlockParserTest {
    @Test
    public void parsesPipeTable() {
        Parser parser = Parser.builder().customBlockParserFactory(new TableBlockParser.TableBlockFactory()).build();
        Node doc = parser.parse("| Name | Size |\n|:--|--:|\n| a.txt | 3 |\n| b |\n");
        Node table = doc.getFirstChild();
        assertTrue(table instanceof TableBlock);
        Node head = table.getFirstChild();
        TableCell first = (TableCell) head.getFirstChild().getFirstChild();
        assertTrue(first.isHeader());
        assertEquals(TableCell.Alignment.LEFT, first.getAlignment());
        assertEquals("Name", ((Text) first.getFirstChild()).getLiteral());
        Node body = head.getNext();
        Node secondRow = body.getFirstChild().getNext();
        TableCell padded = (TableCell) secondRow.getFirstChild().getNext();
        assertEquals(TableCell.Alignment.RIGHT, padded.getAlignment());
        assertEquals(null, padded.getFirstChild());
    }
}
