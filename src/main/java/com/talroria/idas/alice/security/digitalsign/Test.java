/*
 * Manual run: builds a DefaultCAPSigner from four string settings, two of them Windows file paths,
 * then signs a sample CAP XML request and prints the returned string. It then passes that string
 * to verifyCAP and prints the result.
 */
package com.talroria.idas.alice.security.digitalsign;

public class Test {

    public static void main(String[] args) throws Exception {
        DefaultCAPSigner testSigner = new DefaultCAPSigner("KEYSTORE_PASSWORD", "ydsc", "D:\\ydsc.keystore", "D:\\ydsc.cer");
        String sig = testSigner.signatureCAP("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<CAPRoot><SessionHeader><ServiceCode>CA02004</ServiceCode><Version>CA-1.0</Version>"
                + "<ActionCode>0</ActionCode><TransactionID>11011201205221624261113765372600</TransactionID>"
                + "<SrcSysID>000002</SrcSysID><DstSysID>000001</DstSysID><ReqTime>20120522162426</ReqTime>"
                + "<DigitalSign/><Request/></SessionHeader><SessionBody><TempIdentReq>"
                + "<UserName>test.user@mail.example</UserName></TempIdentReq></SessionBody></CAPRoot>");
        System.out.println(sig);
        
        System.out.println(testSigner.verifyCAP(sig));
    }
}
