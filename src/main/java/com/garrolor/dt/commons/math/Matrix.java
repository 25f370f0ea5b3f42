/*
 * Holds a rectangular grid of the package's BigDecimal values, with row and column access, a
 * string form that fromValueString reads back, matrix and matrix-vector products, and a
 * determinant and inverse for 3x3 matrices only. Both constructors run verifyMatrix so that every
 * row has the same length, which lets getColumnCount read the first row alone. No method writes
 * the values array after construction; getValues, getRow and getColumn hand out fresh arrays,
 * while the element objects themselves are shared.
 */
package com.garrolor.dt.commons.math;

import com.garrolor.dt.commons.exceptions.ExceptionFactory;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.logging.LogHelper;

import java.io.Serializable;
import java.util.Arrays;

/**
 * <p>
 * This object represent an mathematical matrix. The values are mainly represented by the data type {@link BigDecimal}.
 * </p>
 * 
 */
public final class Matrix implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The BigDecimal[][] constructor stores this without copying, so the caller's array and this
	 * matrix share their rows.
	 */
	private final BigDecimal[][] values;

	public Matrix(final BigDecimal[][] values) {
		verifyMatrix(values);
		this.values = values;
	}

	public Matrix(final Number[][] values) {
		verifyMatrix(values);
		// Every row gets the width of row 0, which is sound because verifyMatrix has already
		// checked that all rows match.
		this.values = new BigDecimal[values.length][values[0].length];
		for (int row = 0; row < values.length; row++) {
			for (int col = 0; col < values[0].length; col++) {
				try {
					this.values[row][col] = BigDecimal.fromNumber(values[row][col]);
				} catch (NumberFormatException e) {
					// A NumberFormatException for one cell is logged and that cell becomes 0,
					// instead of failing the whole matrix.
					LogHelper.error(this, e, "Setting to '0'");
					this.values[row][col] = BigDecimal.fromNumber(0);
				}
			}

		}
	}

	@Override
	public Matrix clone() {
		try {
			Matrix clone = (Matrix) super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public static Matrix fromValueString(String valueString) throws NumberFormatException {
		// Splits on the literal "][" between rows, which is the layout getValueString produces;
		// for example "[1, 2][3, 4]" gives "[1, 2" and "3, 4]".
		String[] rowsArray = valueString.split("\\Q]\\E\\Q[\\E");
		BigDecimal[][] values = new BigDecimal[rowsArray.length][];
		for (int rowNumber = 0; rowNumber < rowsArray.length; rowNumber++) {
			// Strips the remaining brackets and splits on commas, so "[1, 2" becomes "1" and " 2",
			// which are trimmed before parsing.
			String[] rowValues = rowsArray[rowNumber].replaceAll("[\\Q]\\E\\Q[\\E]", "").split(",");
			values[rowNumber] = new BigDecimal[rowValues.length];
			for (int colNumber = 0; colNumber < rowValues.length; colNumber++) {
				values[rowNumber][colNumber] = new BigDecimal(rowValues[colNumber].trim());
			}
		}
		// Rows of different lengths in the text are rejected here by verifyMatrix with an
		// IllegalArgumentException.
		return new Matrix(values);
	}

	protected static void verify3x3Matrix(final Number[][] m, final String methodName) throws IllegalArgumentException {
		verifyMatrix(m);
		if ((m.length != 3) || (m[0].length != 3)) {
			throw ExceptionFactory.createException(IllegalArgumentException.class, "Method %s only supports 3x3 matrices", methodName);
		}
	}

	protected static void verifyMatrix(final Number[][] m) throws IllegalArgumentException {
		// Compares each row with the next one; a matrix with zero or one row always passes.
		for (int row = 0; row < m.length - 1; row++) {
			if (m[row].length != m[row + 1].length) {
				throw ExceptionFactory.createException(IllegalArgumentException.class, "Each row of a matrix must have the same length!");
			}
		}
	}

	public BigDecimal determinant() throws IllegalArgumentException {
		BigDecimal[][] a = values;
		if (a.length != 3) {
			throw new IllegalStateException("The Matrix must have the dimension [3][3]!");
		}
		for (BigDecimal[] n : values) {
			if (n.length != 3) {
				throw new IllegalArgumentException("The Matrix must have the dimension [3][3]!");
			}
		}
		// Rule of Sarrus: three products along the diagonals are added and three along the
		// anti-diagonals are negated, then all six are summed; for the identity matrix only sub[0]
		// is 1, so the result is 1.
		BigDecimal[] sub = new BigDecimal[6];
		sub[0] = a[0][0].multiply(a[1][1]).multiply(a[2][2]);
		sub[1] = a[0][1].multiply(a[1][2]).multiply(a[2][0]);
		sub[2] = a[0][2].multiply(a[1][0]).multiply(a[2][1]);
		sub[3] = a[0][2].multiply(a[1][1]).multiply(a[2][0]).negate();
		sub[4] = a[0][0].multiply(a[1][2]).multiply(a[2][1]).negate();
		sub[5] = a[0][1].multiply(a[1][0]).multiply(a[2][2]).negate();
		return DTMath.sum(sub);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		Matrix other = (Matrix) obj;
		// Matrices are equal only when both sizes match and every row is equal element by element
		// through Arrays.equals, which relies on the BigDecimal class's equals.
		if (getRowCount() != other.getRowCount()) {
			return false;
		}
		if (getColumnCount() != other.getColumnCount()) {
			return false;
		}
		for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
			if (!Arrays.equals(getRow(rowIndex), other.getRow(rowIndex))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the values of the specified column.
	 * 
	 * @param index
	 *            Index of the column
	 * @return the values as BigDecimal array
	 */
	public BigDecimal[] getColumn(int index) {
		BigDecimal[] column = new BigDecimal[getRowCount()];
		for (int i = 0; i < getRowCount(); i++) {
			column[i] = getValue(i, index);
		}
		return column;
	}

	/**
	 * Returns the column count of this matrix
	 * 
	 * @return the column count
	 */
	public int getColumnCount() {
		// Reads row 0 only and relies on all rows being the same length; a matrix with no rows
		// makes this throw ArrayIndexOutOfBoundsException.
		return values[0].length;
	}

	/**
	 * Returns the values of the specified row.
	 * 
	 * @param index
	 *            Index of the row
	 * @return the values as BigDecimal array
	 */
	public BigDecimal[] getRow(int index) {
		// Goes through getValues, so the whole matrix is copied on each call and the returned row
		// belongs to the caller.
		return getValues()[index];
	}

	/**
	 * Returns the row count of this matrix.
	 * 
	 * @return the row count
	 */
	public int getRowCount() {
		return values.length;
	}

	/**
	 * Returns the value of the specified row and column.
	 * 
	 * @param row
	 *            Index of the row
	 * @param column
	 *            Index of the column
	 * @return the value as BigDecimal
	 */
	public BigDecimal getValue(int row, int column) {
		return values[row][column];
	}

	public BigDecimal[][] getValues() {
		// Copies the values into new row arrays; the element objects are shared, not copied.
		BigDecimal[][] result = new BigDecimal[getRowCount()][getColumnCount()];
		for (int row = 0; row < getRowCount(); row++) {
			for (int col = 0; col < getColumnCount(); col++) {
				result[row][col] = getValue(row, col);
			}
		}
		return result;
	}

	public double[][] getValuesAsDouble() {
		double[][] doubleValues = new double[values.length][values[0].length];
		for (int row = 0; row < getRowCount(); row++) {
			for (int col = 0; col < getColumnCount(); col++) {
				doubleValues[row][col] = getValue(row, col).doubleValue();
			}
		}
		return doubleValues;
	}

	public String getValueString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (final BigDecimal[] row : values) {
			// Each row is printed with Arrays.toString, for example "[1, 2]", and the rows are
			// joined with no separator; fromValueString splits on exactly this "][" joint.
			stringBuilder.append(Arrays.toString(row));
		}
		return stringBuilder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		for (BigDecimal[] ds : values) {
			// Folds each row's Arrays.hashCode in with factor 31, which stays consistent with
			// equals because equals compares the same rows with Arrays.equals.
			result = prime * result + Arrays.hashCode(ds);
		}
		return result;
	}

	/**
	 * Returns the inverse Matrix of a 3x3 Matrix M.
	 * 
	 * @return the inverted matrix.
	 */
	public Matrix invers() {
		verify3x3Matrix(values, "inverse");
		BigDecimal[][] m = values;
		BigDecimal[][] inverse = new BigDecimal[3][3];
		BigDecimal det = determinant();
		// Each entry is a 2x2 cofactor of the transposed matrix divided by the determinant; the
		// entries whose row plus column is odd divide by det.negate() to apply the alternating
		// cofactor sign.
		inverse[0][0] = m[1][1].multiply(m[2][2]).subtract(m[1][2].multiply(m[2][1])).divide(det);
		inverse[0][1] = m[0][1].multiply(m[2][2]).subtract(m[0][2].multiply(m[2][1])).divide(det.negate());
		inverse[0][2] = m[0][1].multiply(m[1][2]).subtract(m[0][2].multiply(m[1][1])).divide(det);
		inverse[1][0] = m[1][0].multiply(m[2][2]).subtract(m[1][2].multiply(m[2][0])).divide(det.negate());
		inverse[1][1] = m[0][0].multiply(m[2][2]).subtract(m[0][2].multiply(m[2][0])).divide(det);
		inverse[1][2] = m[0][0].multiply(m[1][2]).subtract(m[0][2].multiply(m[1][0])).divide(det.negate());
		inverse[2][0] = m[1][0].multiply(m[2][1]).subtract(m[1][1].multiply(m[2][0])).divide(det);
		inverse[2][1] = m[0][0].multiply(m[2][1]).subtract(m[0][1].multiply(m[2][0])).divide(det.negate());
		inverse[2][2] = m[0][0].multiply(m[1][1]).subtract(m[0][1].multiply(m[1][0])).divide(det);
		return new Matrix(inverse);
	}

	public BigDecimal[] multiply(BigDecimal[] v) throws IllegalArgumentException {
		BigDecimal[][] m = values;
		if (m[0].length != v.length) {
			throw ExceptionFactory.createException(IllegalArgumentException.class,
					"Length of vector v (=%s) must be the length the rows in matrix m (=%s)",
					v.length, m[0].length);
		}
		// The vector becomes an n x 1 column matrix so that the general product can be reused; a
		// 2x3 matrix times a length-3 vector yields a 2x1 result, which is returned as a length-2
		// array.
		BigDecimal[][] b = new BigDecimal[v.length][1];
		for (int i = 0; i < v.length; i++) {
			b[i][0] = v[i];
		}
		Matrix c = multiply(new Matrix(b));
		return c.getColumn(0);
	}

	/**
	 * Does a matrix multiplication "m * b".
	 * 
	 * @param b
	 *            Matrix to be multiplied to {@code this}
	 * @return A copy of {@code this} multiplied by the specified {@link Matrix} <code>b</code>
	 * @throws IllegalArgumentException
	 *             if matrix dimensions do not match
	 */
	public Matrix multiply(Matrix b) throws IllegalArgumentException {
		verifyMatrix(b.values);
		BigDecimal[][] a = values;
		if (getColumnCount() != b.getRowCount()) {
			// The message shows both matrices through their toString form.
			throw ExceptionFactory.createException(IllegalArgumentException.class,
					"The column count of this matrix(=%s) must be the row count of matrix b(=%s)!",
					this, b);
		}
		BigDecimal[][] c = new BigDecimal[getRowCount()][b.getColumnCount()];
		for (int i = 0; i < getRowCount(); i++) {
			for (int k = 0; k < b.getColumnCount(); k++) {
				// Each cell starts at zero and accumulates a[i][j] * b[j][k] over j; for example
				// [[1, 2]] times [[3], [4]] gives 1*3 + 2*4 = 11.
				c[i][k] = BigDecimal.fromNumber(0);
				for (int j = 0; j < getColumnCount(); j++) {
					c[i][k] = c[i][k].add(a[i][j].multiply(b.getValue(j, k)));
				}
			}
		}
		return new Matrix(c);
	}

	@Override
	public String toString() {
		return String.format("Matrix[values=[%s]]", getValueString());
	}

}
