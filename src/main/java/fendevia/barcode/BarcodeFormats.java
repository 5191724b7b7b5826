package fendevia.barcode;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The barcode formats a scan looks for, most wanted first: QR codes, then product codes, then the
 * other one- and two-dimensional codes.
 */
final class BarcodeFormats
{
    static final Collection<BarcodeFormat> PRIMARY_FORMATS = Collections.singletonList(BarcodeFormat.QR_CODE);
    static final Collection<BarcodeFormat> SECONDARY_FORMATS = Arrays.asList(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8);
    static final Collection<BarcodeFormat> TERTIARY_FORMATS = Arrays.asList(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.PDF_417, BarcodeFormat.AZTEC);

    private BarcodeFormats()
    {
    }
}
