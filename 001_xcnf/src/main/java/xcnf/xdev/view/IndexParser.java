/*
 * Reads back a source file in the shape IndexGenerate writes. parseHeader checks the token
 * sequence from the package declaration to the opening brace of init() and calls err on the first
 * mismatch, so the header must be consumed before any line. hasMoreLines peeks for the closing
 * brace of init(). Each parseLine reads one assignment "Prefix.View_Column = n;" and stores the
 * view, column and index text for the getters. Input is attached beforehand through the inherited
 * parse method.
 */
package xcnf.xdev.view;

import xcnf.parserPackage.LexException;
import xcnf.parserPackage.Stream;
import xcnf.parserPackage.Symbol;

public class IndexParser 
    extends Stream
{
    
    /**
     * Words expected in order right after the class's opening brace.
     */
    private static final String VALUES[] =
    {
        "public", "static", "void", "init"
    };
    // symbol types expected after "init": the parentheses and the opening brace
    private static final int[] TYPES =
    {
        12, 13, 10
    };
    /**
     * Until a line is parsed, getViewName returns "}" instead of null, so
     * IndexGenerate.processView can compare against it even for a file without assignments.
     */
    private  String viewName = "}";
    /**
     * Protected so that IxParser can reject names without an underscore after calling setVarName.
     */
    protected  String columnName;
    private String     varName;
    private String     index;
    
    
    public IndexParser()
    {
        super("");
    }
    
    /**
     * Accepted shape: package Name ; [import Name . Ix ;] import Name . Name . Name ; public final
     * class Name implements Name { public static void init ( ) {.
     */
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

        String pkgName = sym.value;
        
        sym = nextSymbol();
        if (sym.type != Symbol.SEMICOLON)
        {
            err(sym);
        }
        
        // The Ix import is required for every package except gew.
        if (!("gew".equals(pkgName)))
        {
            sym = nextSymbol();
            if (!(Symbol.isNameOrKeyw(sym.type) && "import".equals(sym.value)))
            {
                err(sym);
            }
            sym = nextSymbol();
            if (!Symbol.isNameOrKeyw(sym.type))
            {
                err(sym);
            }
            sym = nextSymbol();
            if (sym.type != Symbol.DOT)
            {
                err(sym);
            }
            sym = nextSymbol();
            if (!(Symbol.isNameOrKeyw(sym.type) && "Ix".equals(sym.value)))
            {
                err(sym);
            }
            sym = nextSymbol();
            if (sym.type != Symbol.SEMICOLON)
            {
                err(sym);
            }
        }
        
        // The three-part import matches the IIndexInitializer import that
        // IndexGenerate.writeHeader writes.
        sym = nextSymbol();
        if (!(Symbol.isNameOrKeyw(sym.type) && "import".equals(sym.value)))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (sym.type != Symbol.DOT)
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (sym.type != Symbol.DOT)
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
        if (!(Symbol.isNameOrKeyw(sym.type) && "public".equals(sym.value)))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!(Symbol.isNameOrKeyw(sym.type) && "final".equals(sym.value)))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!(Symbol.isNameOrKeyw(sym.type) && "class".equals(sym.value)))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!(Symbol.isNameOrKeyw(sym.type) && "implements".equals(sym.value)))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (sym.type != Symbol.LBRACE)
        {
            err(sym);
        }
        for(String value:VALUES)
        {
            sym = nextSymbol();
            if (!Symbol.isNameOrKeyw(sym.type) || !value.equals(sym.value))
            {
                err(sym);
            }
        }
        for(int type:TYPES)
        {
            sym = nextSymbol();
            if (sym.type != type)
            {
                err(sym);
            }
        }
    }
    
    /**
     * Peeks one symbol and pushes it back, so nothing is consumed; a closing brace ends the list.
     */
    protected boolean hasMoreLines()
            throws Exception
    {
        Symbol sym = nextSymbol();
        pushbSym();
        return sym.type != Symbol.RBRACE;
    }
    /**
     * The prefix before the dot is not checked against any class name; a variable without an
     * underscore is rejected.
     */
    protected void parseLine()
        throws Exception
    {
        Symbol sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type))
        {
            err(sym);
        }
        sym = nextSymbol();
        if (sym.type != Symbol.DOT)
        {
            err(sym);
        }
        sym = nextSymbol();
        if (!Symbol.isNameOrKeyw(sym.type))
        {
            err(sym);
        }
        setVarName(sym.value);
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
        if (sym.type != Symbol.NUMBER)
        {
            err(sym);
        }
        // Kept as the literal text so that IndexGenerate can copy it unchanged.
        this.index = sym.value;
        sym = nextSymbol();
        if (sym.type != Symbol.SEMICOLON)
        {
            err(sym);
        }
    }
        
        
    String getVarName()
    {
        return varName;
    }
    
    String getViewName()
    {
        return viewName;
    }
    
    String getColumnName()
    {
        return columnName;
    }
    
    String getIndex()
    {
        return index;
    }
    
    /**
     * Splits at the first underscore: "Orders_Ship_Date" gives view Orders and column Ship_Date,
     * while "Orders" gives view Orders and a null column.
     */
    protected void setVarName(String varName)
    {
        this.varName = varName;
        int pos = this.varName.indexOf('_');
        if (pos == -1)
        {
            this.viewName = this.varName;
            this.columnName = null;
        }
        else
        {
            this.viewName = this.varName.substring(0,  pos);
            this.columnName = this.varName.substring(pos + 1);
        }
    }
    
    
    
    /**
     * Always throws, so every check stops parsing at the first unexpected symbol.
     */
    protected static void err(Symbol sym)
        throws LexException
    {
        throw new LexException("invalid symbol: " + sym.value);
    }
}
