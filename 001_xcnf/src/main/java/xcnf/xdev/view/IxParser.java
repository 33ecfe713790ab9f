/*
 * Reads the Ix class written by IxGenerate, replacing IndexParser's header and line rules while
 * keeping its name splitting. The header is "package Name ; public final class Ix {" with no
 * imports, and each line is "public static int View_Column = - n ;". The value is checked but not
 * stored, so only the view and column getters change per line.
 */
package xcnf.xdev.view;

import xcnf.parserPackage.LexException;
import xcnf.parserPackage.Symbol;

public final class IxParser 
    extends IndexParser
{
    
    
    public IxParser()
    {
        super();
    }

    /**
     * Unlike the parent, no import and no init() method are expected.
     */
    @Override
    public void parseHeader()
        throws LexException
    {
        Symbol sym = nextSymbol();
        if (!(Symbol.isNameOrKeyw(sym.type) && sym.value.equals("package")))
        {
            err(sym);
        }
        
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (sym.type != Symbol.SEMICOLON)
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type) || !sym.value.equals("public"))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type) || !sym.value.equals("final"))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type) || !sym.value.equals("class"))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type) || !sym.value.equals("Ix"))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (sym.type != Symbol.LBRACE)
        {
            err(sym);
        }
    }

    /**
     * Same peek as the parent: a closing brace ends the field list.
     */
    @Override
    protected boolean hasMoreLines()
            throws Exception
    {
        Symbol sym = nextSymbol();
        pushbSym();
        return sym.type != Symbol.RBRACE;
    }

    /**
     * Example of an accepted line: "public static int Orders_Id = -1;". getIndex is never updated
     * here.
     */
    @Override
    protected void parseLine()
        throws Exception
    {
        Symbol sym = nextSymbol();
        if (!(Symbol.isNameOrKeyw(sym.type) && sym.value.equals("public")))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!(Symbol.isNameOrKeyw(sym.type) && sym.value.equals("static")))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!(Symbol.isNameOrKeyw(sym.type) && sym.value.equals("int")))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type))
        {
            err(sym);
        }
        setVarName(sym.value);
        // Names without an underscore are rejected, as in IndexParser.parseLine.
        if (this.columnName == null)
        {
            err(sym);
        }
        sym = nextSymbol();
        if (sym.type != Symbol.EQUAL)
        {
            err(sym);
        }
        sym = nextSymbol();
        // The negative value is checked as a MINUS symbol followed by a NUMBER.
        if (sym.type != Symbol.MINUS)
        {
            err(sym);
        }
        sym = nextSymbol();
        if (sym.type != Symbol.NUMBER)
        {
            err(sym);
        }
        sym = nextSymbol();
        if (sym.type != Symbol.SEMICOLON)
        {
            err(sym);
        }
    }
}
