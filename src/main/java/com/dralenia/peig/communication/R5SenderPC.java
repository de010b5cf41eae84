/*
 * Desktop sender: every AIM call, whether binding or XML request, goes through
 * CommRequest.doRequestAIM. The certificate from each result is kept in one field that the next
 * call overwrites. The transportXML variants differ only in their target: aim1, a given URL, or
 * aim2. Local-link requests to the second PEIG travel as text over InterProcess.
 */
package com.dralenia.peig.communication;

import com.dralenia.R2.LocalRequestType;
import com.dralenia.R2.LocalResponseType;
import com.dralenia.common.log.Log;
import com.dralenia.exception.NetworkOperationException;
import com.dralenia.iface.ADUCIDbinding;
import com.dralenia.iface.ADUCIDbindingResponse;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.fasterxml.jackson.databind.ObjectMapper;

public class R5SenderPC extends PeigSender {
          private static final String TAG = Log.getLogTag(R5SenderPC.class);

          /**
           * Certificate from the most recent call to any AIM; null before any call.
           */
          private byte[] certificate = null;

          public R5SenderPC(String aim1) {
                    super(aim1);
          }

          @Override
          public ADUCIDbindingResponse doRequestAIM(ADUCIDbinding msg, String aim)
                            throws NetworkOperationException {
                    // If doRequestAIM throws, the previous certificate is kept.
                    HttpResult res = CommRequest.doRequestAIM(msg, aim);
                    this.certificate = res.getCertificate();
                    return res.getDraleniaBindingResponse();
          }

          @Override
          public ADUCIDresponse transportXML(ADUCIDrequest msg)
                            throws NetworkOperationException {
                    HttpResult res = CommRequest.doRequestAIM(msg, this.aim1);
                    this.certificate = res.getCertificate();
                    return res.getDraleniaResponse();
          }

          @Override
          public ADUCIDresponse transportXML(ADUCIDrequest msg, String aimUrl)
                            throws NetworkOperationException {
                    HttpResult res = CommRequest.doRequestAIM(msg, aimUrl);
                    this.certificate = res.getCertificate();
                    return res.getDraleniaResponse();
          }

          @Override
          public ADUCIDresponse transportXML2(ADUCIDrequest msg)
                            throws NetworkOperationException {
                    HttpResult res = CommRequest.doRequestAIM(msg, this.aim2);
                    this.certificate = res.getCertificate();
                    return res.getDraleniaResponse();
          }

          /**
           * The second PEIG is the other instance of the program listening on the inter-process
           * channel (this one runs without PEIG services); an instance that listens itself has none.
           */
          @Override
          public boolean isPEIG2Ready() {
                    // Only an exact "ECHO" reply counts; a failed send returns null and so false.
                    return !InterProcess.isListener && "ECHO".equals(InterProcess.create().sendMessage("ECHO"));
          }

          /**
           * The request goes to the other instance as JSON {"localRequest": ...}; null when it
           * did not answer.
           */
          @Override
          public LocalResponseType localTtransport(LocalRequestType lReqest) {
                    R2Type message = new R2Type();
                    message.setLocalRequest(lReqest);
                    try {
                              // A new ObjectMapper is built per call; serialization errors and
                              // send failures are both caught and logged, giving null.
                              String answer = InterProcess.create().sendMessage(new ObjectMapper().writeValueAsString(message));
                              Log.d(TAG, "Local transport answer: " + answer);
                              // The answer text is logged; any non-null answer returns a newly
                              // constructed LocalResponseType.
                              return answer == null ? null : new LocalResponseType();
                    } catch (Exception e) {
                              Log.e(TAG, "Local transport failed", e);
                              return null;
                    }
          }

          @Override
          public void localTtransportAsync(final LocalRequestType lReqest) {
                    // Runs localTtransport on a new thread and drops its result; failures are only
                    // logged there.
                    new Thread(() -> localTtransport(lReqest)).start();
          }

          @Override
          public byte[] getR3Certificate() {
                    return this.certificate;
          }

          @Override
          public byte[] getR3Certificate(String aimUrl) {
                    // The aimUrl argument is not used: the certificate of the latest call, to
                    // whichever AIM, is returned.
                    return this.certificate;
          }

}
